/*
 * Checks that a work style picked by one user is visible to another. A type 1 user sets a vocation
 * and ticks CATEGORY on the work style screen. A type 2 user's tab screen then shows a chip with
 * that label, lists the first user in the waterfall, and opens a detail whose info line contains
 * it. The send, toasted, signIn and waitFor helpers come from the job tests. The second signIn
 * follows the saved style, so the steps depend on this order.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.MoneyJobsTest.send;
import static com.quaralix.mobilemoko.activity.MoneyJobsTest.toasted;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.view.PullDownListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A talent's categories are the work styles it picks: the talent tab's chip of one lists it, and its detail names it. */
@RunWith(RobolectricTestRunner.class)
public class TalentCategoryTest {
	static final String CATEGORY = "影视艺人";
	/**
	 * View ids searched for a chip labelled CATEGORY; any one of them may carry it.
	 */
	static final int[] CHIPS = { R.id.tv_item1, R.id.tv_item2, R.id.tv_item3, R.id.tv_item4, R.id.tv_item5, R.id.tv_item6 };

	@Test
	public void chipOfACategoryListsATalentWhoPickedIt() throws Exception {
		TestEnv.setUp();
		final String talent = signIn(1);
		// send returns an array whose element 0 is the status code as text; 200 means the vocation
		// was set.
		assertEquals("200", send("PUT", "/me/vocation", "{\"vocationid\":\"1\"}", talent)[0]);
		WorkStyleActivity style = Robolectric.buildActivity(WorkStyleActivity.class).setup().get();
		final GridView grid = (GridView) style.findViewById(R.id.gridview);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		// Ticks each grid cell whose checkbox label equals CATEGORY. The rows are taken from the
		// adapter rather than from the grid on screen.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CheckBox box = (CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_week1);
			if (box.getText().toString().equals(CATEGORY)) {
				box.performClick();
			}
		}
		style.findViewById(R.id.tv_right_text).performClick();
		assertTrue(toasted("操作成功"));

		signIn(2);
		final MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Single-element arrays let the anonymous conditions hand a found view or position back to
		// the test body.
		final TextView[] chip = new TextView[1];
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				for (int id : CHIPS) {
					TextView view = (TextView) tabs.findViewById(id);
					// When several chips match, the last one in CHIPS is kept; the wait ends once
					// any chip carries the label.
					if (view != null && view.getText().toString().equals(CATEGORY)) {
						chip[0] = view;
					}
				}
				return chip[0] != null;
			}
		});
		chip[0].performClick();
		final MultiColumnListView waterfall = (MultiColumnListView) tabs.findViewById(R.id.waterfall);
		final int[] row = { -1 };
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() throws Exception {
				ListAdapter rows = waterfall.getAdapter();
				for (int i = 0; rows != null && i < rows.getCount(); i++) {
					// Only JSONObject items are examined, and the talent's row is matched on its
					// userid field; a later match overwrites an earlier one.
					if (rows.getItem(i) instanceof JSONObject && talent.equals(((JSONObject) rows.getItem(i)).getString("userid"))) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		waterfall.performItemClick(waterfall.getAdapter().getView(row[0], null, waterfall), row[0], row[0]);
		// Clicking the row starts TalentsActivity, which is built from the tab screen's recorded
		// intent.
		final TalentsActivity detail = Accounts.open(TalentsActivity.class, shadowOf(tabs).getNextStartedActivity());
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The detail's rows live in the mListView field of PullDownListView; the wait
				// succeeds once any row's tv_info text contains CATEGORY.
				ListView rows = ((PullDownListView) detail.findViewById(R.id.sreach_list)).mListView;
				for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
					TextView info = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_info);
					if (info != null && info.getText().toString().contains(CATEGORY)) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
