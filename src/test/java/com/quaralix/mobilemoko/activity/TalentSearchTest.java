/*
 * Covers searching: SearchPageActivity's history and job search, the entry points on
 * SearchStep1Activity (hot labels, category, area, nickname), the SelectActivity filter and its
 * checks, and the SearchStep2Activity result grid leading to a TalentsActivity profile. Talents
 * are created on the server with talent and profile before the screens are built. Results are
 * found by polling the grid adapter for a user's id. Screens started by another are built from the
 * recorded intent with Accounts.open, and pickers' results are handed back with receiveResult.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.view.PullDownListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The job search entry, the talent search (labels, filters, nicknames) and a talent's profile with
 * its booking button, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TalentSearchTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	/** A registered user who joined the talent pool; returns its id. */
	static String talent(String profile, String tags) throws Exception {
		// Each talent is a new server user with its own mobile number.
		String id = Accounts.serverUser(Accounts.newMobile());
		// The pool application is sent for every talent; its status is not checked.
		HttpUtils.doMethod("POST", "/mtbapply", "{\"name\":\"某某\",\"gender\":0,\"weixin\":\"wx\"}", "", id);
		// profile and tags are optional JSON bodies: null skips the call, and an answer other than
		// 200 fails the test.
		if (profile != null) {
			assertEquals("200", HttpUtils.doMethod("PUT", "/me/profile", profile, "", id)[0]);
		}
		if (tags != null) {
			assertEquals("200", HttpUtils.doMethod("POST", "/me/tag", tags, "", id)[0]);
		}
		// Stores the new id under userid in eim_login_set, so when a test creates two talents the
		// second one stays stored.
		RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit()
				.putString("userid", id).commit();
		return id;
	}

	static String profile(int height, int bust) {
		// Only height and bust vary; weight, waist, hips, shoe, hair and eyes are fixed, so
		// filters on height and bust tell talents apart.
		return "{\"height\":\"" + height + "\",\"weight\":\"50\",\"bust\":\"" + bust
				+ "\",\"waist\":\"60\",\"hips\":\"88\",\"shoe\":\"37\",\"hair\":\"黑\",\"eye\":\"黑\"}";
	}

	/** Waits for the search results and returns the position of the user in them, -1 if absent. */
	private static int waitFor(final Adapter adapter, final String userid) throws Exception {
		final int[] at = { -1 };
		// The wait's own result is ignored: if the user never appears, -1 is returned after 10
		// seconds. Every item is cast to JSONObject before its userid is read.
		TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() throws Exception {
				for (int i = 0; i < adapter.getCount(); i++) {
					if (userid.equals(((JSONObject) adapter.getItem(i)).getString("userid"))) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 10000);
		return at[0];
	}

	/** Opens the talent found at position of the result grid and returns the profile screen. */
	private static TalentsActivity openTalent(SearchStep2Activity step2, GridView grid, int position) {
		// The grid's item click starts the profile; the recorded intent is then built into a
		// TalentsActivity.
		grid.performItemClick(null, position, position);
		Intent next = shadowOf(step2).getNextStartedActivity();
		return Accounts.open(TalentsActivity.class, next);
	}

	@Test
	public void searchPageKeepsHistoryAndOpensJobList() {
		// History is emptied first, so the history block starts hidden.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "history", "");
		SearchPageActivity page = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.rl_history).getVisibility());
		Accounts.type(page, R.id.et_searchValues, "车展");
		// Enter on the field starts WorksActivity with the word under contextKey and finishes the
		// page.
		page.findViewById(R.id.et_searchValues).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent works = shadowOf(page).getNextStartedActivity();
		assertEquals(WorksActivity.class.getName(), works.getComponent().getClassName());
		assertEquals("车展", works.getStringExtra("contextKey"));
		assertTrue(page.isFinishing());

		SearchPageActivity again = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		// The word is now in the history list; clicking row 0 starts a search carrying it under
		// key.
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_history).getVisibility());
		ListView history = (ListView) again.findViewById(R.id.ls_listView);
		history.performItemClick(null, 0, 0);
		assertEquals("车展", shadowOf(again).getNextStartedActivity().getStringExtra("key"));

		SearchPageActivity cleared = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
		// Clearing shows the no-record view and stores an empty history string.
		cleared.findViewById(R.id.btn_clear).performClick();
		assertEquals(View.VISIBLE, cleared.findViewById(R.id.rl_norecord).getVisibility());
		assertEquals("", PreferencesUtils.getString(cleared, "history"));
	}

	@Test
	public void hotLabelFindsTalentWhoseProfileOffersBooking() throws Exception {
		// The talent's work tag has type 2; the label with id 2 is expected to find this talent.
		String userid = talent(profile(168, 84), "{\"worktag\":[{\"type\":\"2\",\"p_util\":\"3\",\"price\":500,\"remark\":\"\"}]}");
		SearchStep1Activity step1 = Robolectric.buildActivity(SearchStep1Activity.class).setup().get();
		final GridView labels = (GridView) step1.findViewById(R.id.myGrid);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Exactly four hot labels are expected from the server before one is picked.
				return labels.getAdapter() != null && labels.getAdapter().getCount() == 4;
			}
		}, 10000));
		int label = 0;
		// Walks the labels until the one whose id is 2, since the server's order is not fixed
		// here.
		while (((JSONObject) labels.getAdapter().getItem(label)).getInt("id") != 2) {
			label++;
		}
		labels.performItemClick(null, label, label);
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("id", 0));

		SearchStep2Activity step2 = Accounts.open(SearchStep2Activity.class, next);
		// The result grid is the refreshable view inside PullToRefreshGridView.
		GridView found = ((PullToRefreshGridView) step2.findViewById(R.id.myGrid)).getRefreshableView();
		int at = waitFor(found.getAdapter(), userid);
		assertTrue(at >= 0);
		TalentsActivity talent = openTalent(step2, found, at);

		final ListView row = ((PullDownListView) talent.findViewById(R.id.sreach_list)).mListView;
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The profile list is wrapped in a HeaderViewListAdapter, and its inner adapter is
				// expected to hold exactly one row, the talent's content.
				return row.getAdapter() instanceof HeaderViewListAdapter
						&& ((HeaderViewListAdapter) row.getAdapter()).getWrappedAdapter().getCount() == 1;
			}
		}, 10000));
		View content = ((HeaderViewListAdapter) row.getAdapter()).getWrappedAdapter().getView(0, null, row);
		assertEquals("用户" + userid, ((TextView) content.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("身高: 168cm", ((TextView) content.findViewById(R.id.tv_hight)).getText().toString());
		// btn_get_works starts DateReleaseActivity and carries the talent's id as modelid.
		talent.findViewById(R.id.btn_get_works).performClick();
		Intent booking = shadowOf(talent).getNextStartedActivity();
		assertEquals(DateReleaseActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals(userid, booking.getStringExtra("modelid"));
	}

	@Test
	public void filterScreenSearchesByGenderHeightAndBust() throws Exception {
		// Two talents with height 187; only the first, with bust 97, falls inside the bust range
		// 96 to 98.
		String userid = talent(profile(187, 97), null);
		talent(profile(187, 80), null);
		SelectActivity filter = Robolectric.buildActivity(SelectActivity.class).setup().get();
		((RadioButton) filter.findViewById(R.id.girl)).setChecked(true);
		((EditText) filter.findViewById(R.id.height_begin)).setText("186");
		((EditText) filter.findViewById(R.id.height_end)).setText("188");
		((EditText) filter.findViewById(R.id.shape1_begin)).setText("96");
		((EditText) filter.findViewById(R.id.shape1_end)).setText("98");
		filter.findViewById(R.id.bt_next).performClick();
		Intent next = shadowOf(filter).getNextStartedActivity();
		// Ticking girl sends gender as the string 0.
		assertEquals("0", next.getStringExtra("gender"));

		SearchStep2Activity step2 = Accounts.open(SearchStep2Activity.class, next);
		final GridView found = ((PullToRefreshGridView) step2.findViewById(R.id.myGrid)).getRefreshableView();
		// The matching talent is first in the grid, and the other talent is left out.
		assertEquals(0, waitFor(found.getAdapter(), userid));
		assertEquals(1, found.getAdapter().getCount());
	}

	@Test
	public void filterChecksRangesAsNumbers() {
		SelectActivity filter = Robolectric.buildActivity(SelectActivity.class).setup().get();
		((EditText) filter.findViewById(R.id.height_begin)).setText("1米7");
		// A non-numeric height is refused with a toast.
		filter.findViewById(R.id.bt_next).performClick();
		assertEquals("请重新输入！身高和胸围只能为数字", ShadowToast.getTextOfLatestToast());
		((EditText) filter.findViewById(R.id.height_begin)).setText("180");
		((EditText) filter.findViewById(R.id.height_end)).setText("170");
		// A height range whose start is above its end is refused, and no screen is started.
		filter.findViewById(R.id.bt_next).performClick();
		assertEquals("请重新输入！身高只能从小到大", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(filter).getNextStartedActivity() == null);
		((EditText) filter.findViewById(R.id.height_begin)).setText("");
		((EditText) filter.findViewById(R.id.height_end)).setText("");
		((EditText) filter.findViewById(R.id.shape1_begin)).setText("80");
		((EditText) filter.findViewById(R.id.shape1_end)).setText("100");
		// With both height bounds empty, the bust range alone passes, and its end goes out as the
		// string 100.
		filter.findViewById(R.id.bt_next).performClick();
		assertEquals("100", shadowOf(filter).getNextStartedActivity().getStringExtra("shape1_end"));
	}

	@Test
	public void filterStartsBlankEachTimeAndTakesAnOpenHeightRange() {
		SelectActivity first = Robolectric.buildActivity(SelectActivity.class).setup().get();
		// Clicks girl instead of setting it checked, and still gets gender 0.
		first.findViewById(R.id.girl).performClick();
		first.findViewById(R.id.bt_next).performClick();
		assertEquals("0", shadowOf(first).getNextStartedActivity().getStringExtra("gender"));

		// opened again: no gender ticked, a lowest height only
		SelectActivity again = Robolectric.buildActivity(SelectActivity.class).setup().get();
		((EditText) again.findViewById(R.id.height_begin)).setText("170");
		// A new filter screen starts with no gender ticked, and a height start with no end is not
		// refused as out of order.
		again.findViewById(R.id.bt_next).performClick();
		assertFalse(ShadowToast.showedToast("请重新输入！身高只能从小到大"));
		Intent next = shadowOf(again).getNextStartedActivity();
		assertNotNull(next);
		assertEquals("170", next.getStringExtra("height_begin"));
		// With no gender ticked, the intent carries no gender extra at all.
		assertNull(next.getStringExtra("gender"));
	}

	@Test
	public void filterKeepsTheAreaChosenBefore() throws Exception {
		String userid = talent(profile(175, 85), null);
		// Only the first talent is given city 8801; the second has the same measures but no area.
		assertEquals("200", HttpUtils.doMethod("PUT", "/me/area", "{\"provinceid\":\"88\",\"cityid\":\"8801\"}", "", userid)[0]);
		talent(profile(175, 85), null);
		// The result screen is opened with a city name and id, as if an area had already been
		// chosen.
		Intent area = new Intent().putExtra("cityName", "某市").putExtra("cityId", "8801");
		SearchStep2Activity byArea = Robolectric.buildActivity(SearchStep2Activity.class, area).setup().get();
		byArea.findViewById(R.id.tv_filter).performClick();
		// The filter is opened from the area search. Since the second talent matches the height
		// range but is left out, the area is carried on.
		SelectActivity filter = Accounts.open(SelectActivity.class, shadowOf(byArea).getNextStartedActivity());
		((EditText) filter.findViewById(R.id.height_begin)).setText("170");
		((EditText) filter.findViewById(R.id.height_end)).setText("180");
		filter.findViewById(R.id.bt_next).performClick();

		SearchStep2Activity step2 = Accounts.open(SearchStep2Activity.class, shadowOf(filter).getNextStartedActivity());
		GridView found = ((PullToRefreshGridView) step2.findViewById(R.id.myGrid)).getRefreshableView();
		assertEquals(0, waitFor(found.getAdapter(), userid));
		assertEquals(1, found.getAdapter().getCount());
	}

	@Test
	public void nicknameTipsOpenTheTalent() throws Exception {
		String userid = talent(null, null);
		SearchStep1Activity step1 = Robolectric.buildActivity(SearchStep1Activity.class).setup().get();
		EditText field = (EditText) step1.findViewById(R.id.et_searchValues);
		field.performClick();
		field.setText("用户" + userid);
		// The search action passes the typed text on as searchValues.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals("用户" + userid, next.getStringExtra("searchValues"));

		SearchStep2Activity step2 = Accounts.open(SearchStep2Activity.class, next);
		// The nickname tips appear in mySearchGrid once loaded; the new talent is the only match,
		// and opening it carries its id as userid.
		final GridView tips = (GridView) step2.findViewById(R.id.mySearchGrid);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return tips.getVisibility() == View.VISIBLE && tips.getAdapter() != null;
			}
		}, 10000));
		assertEquals(1, tips.getAdapter().getCount());
		assertEquals(userid, openTalent(step2, tips, 0).getIntent().getStringExtra("userid"));
	}

	@Test
	public void categoryPickerSearchesTalentsOfThatType() throws Exception {
		String userid = talent(null, null);
		// Gives the talent work types 2 and 4 so a category search can find it.
		assertEquals("200", HttpUtils.doMethod("PUT", "/me/addstype", "{\"worktype\":[2,4]}", "", userid)[0]);
		SearchStep1Activity step1 = Robolectric.buildActivity(SearchStep1Activity.class).setup().get();
		step1.findViewById(R.id.tv_category).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(step1);
		SelectTypeActivity types = Accounts.open(SelectTypeActivity.class, request.intent);
		// Picking ll_name4 sets result code 3; handed back, it makes step one start a search
		// tagged 影视艺人.
		types.findViewById(R.id.ll_name4).performClick();
		assertEquals(3, shadowOf(types).getResultCode());
		shadowOf(step1).receiveResult(request.intent, 3, shadowOf(types).getResultIntent());
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals("影视艺人", next.getStringExtra("Tag"));

		SearchStep2Activity step2 = Accounts.open(SearchStep2Activity.class, next);
		assertEquals("影视艺人", ((TextView) step2.findViewById(R.id.tv_category)).getText().toString());
		GridView found = ((PullToRefreshGridView) step2.findViewById(R.id.myGrid)).getRefreshableView();
		assertTrue(waitFor(found.getAdapter(), userid) >= 0);
	}

	@Test
	public void areaPickerSearchesTalentsOfThatCity() throws Exception {
		SearchStep1Activity step1 = Robolectric.buildActivity(SearchStep1Activity.class).setup().get();
		step1.findViewById(R.id.tv_area).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(step1);
		ChooseLocationActivity cities = Accounts.open(ChooseLocationActivity.class, request.intent);
		((ListView) cities.findViewById(R.id.lv_province)).performItemClick(null, 1, 1);
		((ListView) cities.findViewById(R.id.lv_city)).performItemClick(null, 0, 0);
		// Province row 1 and then city row 0 are picked; the city's id and name come back in the
		// result intent.
		Intent picked = shadowOf(cities).getResultIntent();
		// The talent is created after the pick so it can be put in the city that was chosen.
		String userid = talent(null, null);
		assertEquals("200", HttpUtils.doMethod("PUT", "/me/area", "{\"provinceid\":\"1\",\"cityid\":\""
				+ picked.getStringExtra("cityId") + "\"}", "", userid)[0]);

		// Handing the pick back makes step one start the area search, which shows the city name
		// and finds the talent.
		shadowOf(step1).receiveResult(request.intent, shadowOf(cities).getResultCode(), picked);
		Intent next = shadowOf(step1).getNextStartedActivity();
		SearchStep2Activity step2 = Accounts.open(SearchStep2Activity.class, next);
		assertEquals(picked.getStringExtra("cityName"), ((TextView) step2.findViewById(R.id.tv_area)).getText().toString());
		GridView found = ((PullToRefreshGridView) step2.findViewById(R.id.myGrid)).getRefreshableView();
		assertTrue(waitFor(found.getAdapter(), userid) >= 0);
	}
}
