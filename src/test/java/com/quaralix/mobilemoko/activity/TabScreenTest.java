/*
 * Checks the launch path and the tab screen. The splash screen hands over to MainActivity, which
 * finishes into login when nobody is online; otherwise the user's type decides its first tab.
 * Further tests cover the unread badge, tab switching, the province and city pickers, and
 * recreation. Each test puts a fresh server user online through Accounts before building
 * MainActivity. Robolectric does not run the screens an activity starts, so they are built from
 * the recorded intents and their results are passed back by hand with receiveResult.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.activity.im.NewFriendAddActivity;
import com.quaralix.mobilemoko.model.Province;
import com.quaralix.mobilemoko.server.TabsSeed;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (splash, then the tab screen or the login) and the choice of the city on the tab
 * screen, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	/**
	 * Application context, used to read the label string and the client_preferences file that the
	 * city choice writes.
	 */
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestEnv.setUp();
	}

	/** Registers a user on the server; returns its id. */
	private String register() throws Exception {
		// Each call registers a new mobile number, so tests never share a server user.
		return Accounts.serverUser(Accounts.newMobile());
	}

	private MainActivity startTabs() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Fragment shown(MainActivity tabs) {
		// The fragment currently held in the content container; tests read it to see which tab is
		// showing.
		return tabs.getSupportFragmentManager().findFragmentById(R.id.content_fl);
	}

	@Test
	public void startOpensTabsAndSendsOfflineUserToLogin() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Right after setup the splash has started nothing; it moves on only after a delay.
		assertNull(shadowOf(logo).getNextStartedActivity());
		// Advancing the main looper by three seconds runs the delayed hand-over without any real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());

		// No user is online in this test, so MainActivity starts LoginActivity and finishes
		// itself.
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void onlineUserSeesTabsAndUnreadBadge() throws Exception {
		String userid = register();
		// Two unread messages are seeded, so the badge is expected to read 2 once it turns
		// visible.
		TabsSeed.unreadMessage(userid);
		TabsSeed.unreadMessage(userid);
		// The second argument is the user type. In these tests types 0 and 1 open HomeActivity
		// first, and type 2 opens TalentFragment.
		Accounts.online(userid, 1);
		final MainActivity tabs = startTabs();
		assertFalse(tabs.isFinishing());
		assertTrue(shown(tabs) instanceof HomeActivity);

		final TextView badge = (TextView) tabs.findViewById(R.id.missedChats);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return badge.getVisibility() == View.VISIBLE;
			}
		}, 10000));
		// The badge shows the count of both seeded messages, not just whether unread messages
		// exist.
		assertEquals("2", badge.getText().toString());

		tabs.findViewById(R.id.chat).performClick();
		assertTrue(shown(tabs) instanceof ChatHistoryFragment);
		tabs.findViewById(R.id.discover).performClick();
		assertTrue(shown(tabs) instanceof NewDiscoverFragmen);
	}

	@Test
	public void onlyTalentTypesGetTheJobListAndNoReleaseButton() throws Exception {
		// A type 2 user gets TalentFragment titled 人才库 with the release row visible; a type 1 user
		// gets HomeActivity with that row gone.
		Accounts.online(register(), 2);
		MainActivity publisher = startTabs();
		assertTrue(shown(publisher) instanceof TalentFragment);
		assertEquals("人才库", ((TextView) publisher.findViewById(R.id.tbDialer)).getText().toString());
		assertEquals(View.VISIBLE, publisher.findViewById(R.id.rl_replease).getVisibility());
		publisher.finish();

		Accounts.online(register(), 1);
		MainActivity talent = startTabs();
		assertTrue(shown(talent) instanceof HomeActivity);
		assertEquals(View.GONE, talent.findViewById(R.id.rl_replease).getVisibility());
	}

	@Test
	public void userWithoutATypeComesBackToTheJobList() throws Exception {
		// A type 0 user who leaves the work tab for chat and clicks work again gets HomeActivity
		// back, with its title visible.
		Accounts.online(register(), 0);
		MainActivity tabs = startTabs();
		assertTrue(shown(tabs) instanceof HomeActivity);
		tabs.findViewById(R.id.chat).performClick();
		tabs.findViewById(R.id.work).performClick();
		assertTrue(shown(tabs) instanceof HomeActivity);
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.main_title).getVisibility());
	}

	/** The position of the province named name in the tab screen's list, -1 while it is not read yet. */
	private static int provinceIndex(MainActivity tabs, String name) {
		List<Province> provinces;
		try {
			// The list is copied before it is searched. While the background reader is still
			// filling it, the call or the copy may throw a RuntimeException; that is taken as not
			// ready, giving -1.
			provinces = new ArrayList<Province>(tabs.getProvinces());
		} catch (RuntimeException stillBeingFilled) {
			return -1;
		}
		// Linear search on the exact name; the first match wins.
		for (int i = 0; i < provinces.size(); i++) {
			if (name.equals(provinces.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void chosenCityIsShownAndSaved() throws Exception {
		Accounts.online(register(), 1);
		final MainActivity tabs = startTabs();
		TextView city = (TextView) tabs.findViewById(R.id.tv_city);
		// the province list is read from R.raw.areas in the background
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return provinceIndex(tabs, "广东") >= 0;
			}
		}, 10000));
		// no city saved and no location fix: the label keeps its own text
		assertEquals(app.getString(R.string.tabs_city), city.getText().toString());
		// p is the province's position and c the position of 深圳市 among its city names. Both are
		// reused as row positions on the picker screens, so those screens must list provinces and
		// cities in the same order.
		int p = provinceIndex(tabs, "广东");
		Province guangdong = tabs.getProvinces().get(p);
		int c = guangdong.getCityNames().indexOf("深圳市");

		city.performClick();
		// The city label opens the province picker for a result; its recorded intent is built into
		// a real SelectProvinceActivity.
		Intent toProvince = shadowOf(tabs).getNextStartedActivityForResult().intent;
		SelectProvinceActivity provinces = Robolectric.buildActivity(SelectProvinceActivity.class, toProvince).setup().get();
		ListView provinceList = (ListView) provinces.findViewById(R.id.lv_provinces);
		// performItemClick is given a row view built by the adapter for position p, so the click
		// matches that row.
		provinceList.performItemClick(provinceList.getAdapter().getView(p, null, provinceList), p, p);
		Intent toCity = shadowOf(provinces).getNextStartedActivityForResult().intent;

		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, toCity).setup().get();
		ListView cityList = (ListView) cities.findViewById(R.id.lv_cities);
		cityList.performItemClick(cityList.getAdapter().getView(c, null, cityList), c, c);
		assertTrue(cities.isFinishing());
		// Results travel back by hand, innermost first. The city screen's result goes to the
		// province screen, which then finishes with RESULT_OK, and its result goes on to the tab
		// screen.
		shadowOf(provinces).receiveResult(toCity, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertTrue(provinces.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(provinces).getResultCode());
		shadowOf(tabs).receiveResult(toProvince, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());

		assertEquals("深圳市", city.getText().toString());
		// The choice is saved in client_preferences under city_tv, cityId and provinceId, all as
		// strings; the city id is converted with String.valueOf before comparing.
		SharedPreferences saved = app.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		assertEquals("深圳市", saved.getString("city_tv", ""));
		assertEquals(String.valueOf(guangdong.getCityIds().get(c)), saved.getString("cityId", ""));
		assertEquals(guangdong.getId(), saved.getString("provinceId", ""));

		tabs.finish();
		// A new tab screen reads the saved city back, so the label shows 深圳市 without the pickers.
		MainActivity again = startTabs();
		assertEquals("深圳市", ((TextView) again.findViewById(R.id.tv_city)).getText().toString());
	}

	@Test
	public void discoverTabSurvivesRecreation() throws Exception {
		Accounts.online(register(), 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.discover).performClick();
		// the discover tab's pager adds its pages (精选, 人才库)
		shadowOf(Looper.getMainLooper()).idle();
		// recreate tears the activity down and rebuilds it from saved state; the discover fragment
		// must come back in the content container.
		controller.recreate();
		assertTrue(shown(controller.get()) instanceof NewDiscoverFragmen);
	}

	@Test
	public void chatPlusMenuOpensAddFriend() throws Exception {
		Accounts.online(register(), 1);
		MainActivity tabs = startTabs();
		tabs.findViewById(R.id.chat).performClick();
		tabs.findViewById(R.id.btn_plus).performClick();
		// Item 1 of the dialog opened by the chat tab's plus button is expected to start
		// NewFriendAddActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(NewFriendAddActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
