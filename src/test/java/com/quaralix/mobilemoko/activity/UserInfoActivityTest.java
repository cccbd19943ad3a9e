/*
 * Tests of the Me tab and the own profile with its editors. Every test registers a fresh user
 * through Accounts, then either logs in over the API or writes the signed-in state straight into
 * the preferences. Each editor is opened from the intent the profile or picker started for a
 * result. returnTo waits for the editor to finish, hands its result code back to the profile, and
 * waits for the profile to show the new value. Saved values are also checked in the preferences or
 * with GET /me/ on the server.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Me tab and the own profile with its editors (nickname, gender, vocation, area).
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	/**
	 * The fresh mobile number and the user id it was registered as, set again before every test.
	 */
	private String mobile;
	private String userid;

	@Before
	public void setUp() throws Exception {
		Accounts.setUp();
		mobile = Accounts.newMobile();
		userid = Accounts.register(mobile);
	}

	/** Signed in as the API login leaves it, without the chat login the editors do not need. */
	private void signedIn() {
		// gender "0" is what the profile later shows as "女", and description "模特" is what it
		// passes on to the vocation editor as the current vocation.
		Accounts.prefs().edit().putString("userid", userid).putString("nickname", "用户" + userid).putString("gender", "0")
				.putString("description", "模特").putBoolean("is_online", true).commit();
	}

	private UserInfoActivity openProfile() {
		return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hands the editor's result back to the profile and waits until the profile shows the change. */
	private void returnTo(final UserInfoActivity profile, ShadowActivity.IntentForResult request, Activity editor,
			final int id, final String shown) throws Exception {
		// The editor has to finish by itself first, so a click that never got a server answer
		// fails here instead of being passed back as a result.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return editor.isFinishing();
			}
		}, 10000));
		// Only the editor's result code is handed back, with null data, so the profile has to show
		// the change without any data in the result intent.
		shadowOf(profile).receiveResult(request.intent, shadowOf(editor).getResultCode(), null);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return text(profile, id).equals(shown);
			}
		}, 10000));
	}

	@Test
	public void meTabOpensTheProfileWhereTheNicknameIsChanged() throws Exception {
		Accounts.login(mobile, Accounts.PASSWORD);
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs.findViewById(R.id.me).performClick();
		assertEquals("用户" + userid, text(tabs, R.id.name));
		assertEquals(userid, text(tabs, R.id.userid));
		tabs.findViewById(R.id.rl_myselfLyaer).performClick();
		// The Me row starts the profile, which is opened from the tab screen's next started
		// intent.
		UserInfoActivity profile = Accounts.open(UserInfoActivity.class, shadowOf(tabs).getNextStartedActivity());
		assertEquals("用户" + userid, text(profile, R.id.tv_nickname));

		profile.findViewById(R.id.ll_nickname).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(profile);
		// The editor is opened from the profile's own request, so it starts with the nickname the
		// profile passed on.
		ModifyNicknameActivity modify = Accounts.open(ModifyNicknameActivity.class, request.intent);
		assertEquals("用户" + userid, text(modify, R.id.nickname));
		Accounts.type(modify, R.id.nickname, "小美" + userid);
		modify.findViewById(R.id.select_ok).performClick();
		returnTo(profile, request, modify, R.id.tv_nickname, "小美" + userid);

		// The new nickname must be stored in the preferences and also returned by the server.
		assertEquals("小美" + userid, Accounts.prefs().getString("nickname", ""));
		String[] me = Accounts.send("GET", "/me/", "{\"id\":\"" + userid + "\"}", userid);
		assertEquals("小美" + userid, new JSONObject(me[1]).getString("nickname"));
	}

	@Test
	public void nicknameAnswersOfTheServerAreShown() throws Exception {
		signedIn();
		String other = Accounts.register(Accounts.newMobile());
		// Each refused name is paired with the toast it must produce: another user's default
		// nickname, a name containing "管理员", and a name with a space and "!".
		String[][] refused = { { "用户" + other, "您修改的昵称已被占用！" }, { "管理员" + userid, "修改失败，昵称中含有敏感词汇！" },
				{ "a b!", "修改失败，昵称中有特殊字符！" } };
		for (String[] answer : refused) {
			ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class,
					new Intent().putExtra("name", "用户" + userid)).setup().get();
			Accounts.type(modify, R.id.nickname, answer[0]);
			modify.findViewById(R.id.select_ok).performClick();
			assertTrue(answer[1], Accounts.toasted(answer[1]));
			// A refused name must leave the editor open.
			assertFalse(modify.isFinishing());
		}
		String name = "用户" + userid;
		// The three refusals above do not use up the allowance: changes 1 to 5 finish their
		// editors, and change 6 is refused. name is carried forward, so each editor starts with
		// the nickname the previous change left.
		for (int i = 1; i <= 6; i++) {
			final ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class,
					new Intent().putExtra("name", name)).setup().get();
			Accounts.type(modify, R.id.nickname, "名字" + i + "_" + userid);
			modify.findViewById(R.id.select_ok).performClick();
			if (i <= 5) {
				assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
					@Override
					public boolean holds() {
						return modify.isFinishing();
					}
				}, 10000));
				name = "名字" + i + "_" + userid;
			} else {
				assertTrue(Accounts.toasted("修改失败，修改次数已经超过5次了！"));
				assertFalse(modify.isFinishing());
			}
		}
	}

	@Test
	public void genderAndVocationAreChosenAndSaved() throws Exception {
		signedIn();
		UserInfoActivity profile = openProfile();
		assertEquals("女", text(profile, R.id.tv_gender));

		profile.findViewById(R.id.ll_gender).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(profile);
		// The profile passes on the gender it shows, which is "女" for the stored "0".
		assertEquals("女", request.intent.getStringExtra("gender"));
		SelectGenderActivity gender = Accounts.open(SelectGenderActivity.class, request.intent);
		assertTrue(((RadioButton) gender.findViewById(R.id.rb_female)).isChecked());
		gender.findViewById(R.id.rb_male).performClick();
		gender.findViewById(R.id.select_ok).performClick();
		returnTo(profile, request, gender, R.id.tv_gender, "男");

		profile.findViewById(R.id.ll_vocation).performClick();
		request = Accounts.startedForResult(profile);
		assertEquals("模特", request.intent.getStringExtra("vocationDesc"));
		final SelectVocationActivity vocation = Accounts.open(SelectVocationActivity.class, request.intent);
		final ListView list = (ListView) vocation.findViewById(R.id.lv_vocations);
		// Vocations are loaded after setup, so the test waits until the row at index 1 exists.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getChildCount() > 1;
			}
		}, 10000));
		// The row at index 1 is expected to be "摄影师" and to save vocationId "2". Picking it must
		// reveal the confirm buttons.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, vocation.findViewById(R.id.button_layer).getVisibility());
		vocation.findViewById(R.id.select_ok).performClick();
		returnTo(profile, request, vocation, R.id.tv_vocation, "摄影师");
		assertEquals("2", Accounts.prefs().getString("vocationId", ""));
	}

	@Test
	public void areaIsSavedThroughTheProvinceAndCityPickers() throws Exception {
		signedIn();
		final MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The test waits until the tab screen has loaded five provinces before the area pickers
		// are opened.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return tabs.getProvinces().size() == 5;
			}
		}, 10000));
		UserInfoActivity profile = openProfile();

		profile.findViewById(R.id.ll_area).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(profile);
		SelectProvinceActivity provinces = Accounts.open(SelectProvinceActivity.class, request.intent);
		ListView provinceList = (ListView) provinces.findViewById(R.id.lv_provinces);
		// Province position 2 and then city position 1 are expected to be saved as provinceid "3"
		// and cityid "302".
		provinceList.performItemClick(provinceList.getAdapter().getView(2, null, provinceList), 2, 2);
		ShadowActivity.IntentForResult toCity = Accounts.startedForResult(provinces);
		// The province picker starts the city picker with request code 2005.
		assertEquals(2005, toCity.requestCode);
		SelectCityActivity cities = Accounts.open(SelectCityActivity.class, toCity.intent);
		ListView cityList = (ListView) cities.findViewById(R.id.lv_cities);
		cityList.performItemClick(cityList.getAdapter().getView(1, null, cityList), 1, 1);
		// The city's name is read from the city picker's result before that result is handed back
		// to the province picker with RESULT_OK.
		String city = shadowOf(cities).getResultIntent().getStringExtra("cityName");
		shadowOf(provinces).receiveResult(toCity.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertTrue(Accounts.toasted("修改地区成功！"));

		JSONObject me = new JSONObject(Accounts.send("GET", "/me/", "{\"id\":\"" + userid + "\"}", userid)[1]);
		assertEquals("3", me.getString("provinceid"));
		assertEquals("302", me.getString("cityid"));
		// the profile shows the city's name, not its id
		returnTo(profile, request, provinces, R.id.tv_area, city);
	}

	@Test
	public void nonMemberIsAskedToJoinTheTalentPool() throws Exception {
		// a talent (usertype 1) by vocation
		assertEquals("200", Accounts.send("PUT", "/me/vocation", "{\"vocationid\":\"1\"}", userid)[0]);
		Accounts.login(mobile, Accounts.PASSWORD);
		// After the vocation change, the login must store usertype 1.
		assertEquals(1, Accounts.prefs().getInt("usertype", 0));
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs.findViewById(R.id.me).performClick();
		// For this user type, the Me tab shows the my-job row and hides the recruit row.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.ll_myjob).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.ll_recruit).getVisibility());

		// The dialog open before the click is kept, so an older dialog cannot pass as the new
		// alert.
		Dialog before = ShadowDialog.getLatestDialog();
		tabs.findViewById(R.id.ll_myjob).performClick();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				Dialog latest = ShadowDialog.getLatestDialog();
				return latest != null && latest.findViewById(R.id.tv_alert_message) != null;
			}
		}, 10000));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert != before);
		assertEquals("您还不是人才库会员\n请先加入人才库", ((TextView) alert.findViewById(R.id.tv_alert_message)).getText().toString());
		// Confirming the alert must start AddTalentActivity from the tab screen.
		alert.findViewById(R.id.btn_alert_ok).performClick();
		assertEquals(AddTalentActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
