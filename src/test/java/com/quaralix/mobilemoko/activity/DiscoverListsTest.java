/*
 * Drives the discover tab of the main screen through Robolectric. Each test first creates content
 * on the server, either over HTTP or through TalentSearchTest.talent, then signs that user in,
 * switches to the discover tab and opens one of its three pages. open clicks a page label and
 * polls that page's grid until a row matching the test's Finder appears, then clicks the row. The
 * test then checks the Intent the tab activity started next. setUp nulls each page class's static
 * instance field before every test, so no page object carries over between tests.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.model.ChoicenessListModel;
import com.quaralix.mobilemoko.model.PolyPrideModel;
import com.quaralix.mobilemoko.model.TalentsListModel;
import com.quaralix.mobilemoko.server.MokoServer;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The discover tab's three lists (featured shows, talents, gatherings) and the screens their rows
 * open, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverListsTest {

	/**
	 * Set by openDiscover; open and the tests read its views and its next started activity, so
	 * openDiscover must run before either.
	 */
	private MainActivity tabs;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		// the three pages are kept for the whole process; each test stands for a new process
		for (Class<?> page : new Class<?>[] { ChoicenessFragment.class, TalentsFragment.class, PolyPrideFragment.class }) {
			// getDeclaredField finds the field whatever its access and setAccessible lets set
			// write it; if a page class lacks the field, setUp throws NoSuchFieldException and
			// every test fails.
			Field instance = page.getDeclaredField("instance");
			instance.setAccessible(true);
			// A null target object is accepted only because the field is static.
			instance.set(null, null);
		}
	}

	/** The tab screen of a signed-in user of usertype 2 (who sees the talents), on the discover tab. */
	private void openDiscover(String userid) {
		Accounts.online(userid, 2);
		tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab switch has to happen before open clicks any page label inside the discover tab.
		tabs.findViewById(R.id.discover).performClick();
	}

	/** Clicks the label, then waits until the list of that page holds a row the finder knows. */
	private int open(int label, final Fragment page, final Finder finder) throws Exception {
		tabs.findViewById(label).performClick();
		// The anonymous condition cannot assign a local, so the found position travels through a
		// one-slot array; it stays -1 until a row matches.
		final int[] at = { -1 };
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Right after the label click the page may not have built its view yet; returning
				// false keeps polling instead of throwing NullPointerException in grid.
				if (page.getView() == null) {
					return false;
				}
				ListAdapter rows = grid(page).getAdapter();
				// The adapter can still be null before the page's first load, which the loop
				// guards; it stops at the first matching row.
				for (int i = 0; rows != null && i < rows.getCount(); i++) {
					if (finder.is(rows.getItem(i))) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		}, 10000));
		// Position and id are both the found index; going through the GridView's item-click path
		// runs the page's own item listener.
		grid(page).performItemClick(null, at[0], at[0]);
		return at[0];
	}

	private interface Finder {
		boolean is(Object row);
	}

	/**
	 * The rows live in the GridView wrapped by the pull-to-refresh widget. Calling this before the
	 * page has a view throws NullPointerException, which is why the condition checks getView
	 * first.
	 */
	private static GridView grid(Fragment page) {
		return ((PullToRefreshGridView) page.getView().findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	@Test
	public void talentsListOpensTheTalentsProfile() throws Exception {
		// The created talent's id is the row the talents list must show and the extra the profile
		// Intent must carry.
		final String userid = TalentSearchTest.talent(null, null);
		openDiscover(userid);
		open(R.id.talents_tv, TalentsFragment.getInstance(), new Finder() {
			@Override
			public boolean is(Object row) {
				return userid.equals(((TalentsListModel) row).userid);
			}
		});
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(TalentsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(userid, next.getStringExtra("userid"));
	}

	@Test
	public void gatheringsListOpensTheArticle() throws Exception {
		// The nanoTime suffix makes the title unique per run, so the Finder matches only this
		// test's job and not ones left on the server earlier.
		final String title = "车展招募" + System.nanoTime();
		String userid = TalentSearchTest.talent(null, null);
		// Element 0 of the result is the status code; the job must be accepted with 200 before the
		// list is opened, or the wait in open would time out.
		assertEquals("200", HttpUtils.doMethod("PUT", "/job", "{\"title\":\"" + title + "\",\"desc\":\"周末车展，需要两名模特\","
				+ "\"start\":\"2026-12-16\",\"end\":\"2026-12-17\",\"mcount\":\"2\",\"pricecount\":\"500\"}", "", userid)[0]);
		openDiscover(userid);
		open(R.id.gather_tv, PolyPrideFragment.getInstance(), new Finder() {
			@Override
			public boolean is(Object row) {
				return title.equals(((PolyPrideModel) row).title);
			}
		});
		// The gatherings row started PolyPrideDetail; opening it with that Intent lets the test
		// read the title and description the screen shows.
		PolyPrideDetail detail = Accounts.open(PolyPrideDetail.class, shadowOf(tabs).getNextStartedActivity());
		assertEquals(title, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		// trim lets the shown description carry surrounding whitespace.
		assertEquals("周末车展，需要两名模特", ((TextView) detail.findViewById(R.id.content_tv)).getText().toString().trim());
	}

	@Test
	public void featuredListOpensTheShow() throws Exception {
		String userid = TalentSearchTest.talent(null, null);
		final String title = "夏日写真" + System.nanoTime();
		// An image URL on the test server tied to this user, used both as the cover and as the
		// only photo of the new show.
		String photo = MokoServer.base() + "/qrcode/" + userid;
		assertEquals("200", HttpUtils.doMethod("POST", "/me/moko/weblog", "{\"title\":\"" + title + "\",\"cover\":\"" + photo
				+ "\",\"photos\":[\"" + photo + "\"]}", "", userid)[0]);
		openDiscover(userid);
		open(R.id.choiceness_tv, ChoicenessFragment.getInstance(), new Finder() {
			@Override
			public boolean is(Object row) {
				return title.equals(((ChoicenessListModel) row).title);
			}
		});
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MokoImageActivity.class.getName(), next.getComponent().getClassName());
		// The featured row passes the whole list model as a Serializable extra named timeline, so
		// the title is read back from that object.
		assertEquals(title, ((ChoicenessListModel) next.getSerializableExtra("timeline")).title);
	}
}
