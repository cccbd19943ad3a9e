package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The own profile as the server hands it out at login: the QR code and the area. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
	private String mobile;

	@Before
	public void setUp() throws Exception {
		Accounts.setUp();
		mobile = Accounts.newMobile();
		Accounts.register(mobile);
		Accounts.login(mobile, Accounts.PASSWORD);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The own profile, opened from the Me tab once the tab screen has read its area list. */
	private static UserInfoActivity openProfile() throws Exception {
		final MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return tabs.getProvinces().size() > 2;
			}
		}, 10000));
		tabs.findViewById(R.id.me).performClick();
		tabs.findViewById(R.id.rl_myselfLyaer).performClick();
		return Accounts.open(UserInfoActivity.class, shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void myQrcodeShowsTheCode() throws Exception {
		UserInfoActivity profile = openProfile();
		profile.findViewById(R.id.ll_qrcode).performClick();
		MyQrcodeActivity qrcode = Accounts.open(MyQrcodeActivity.class, shadowOf(profile).getNextStartedActivity());
		final ImageView picture = (ImageView) qrcode.findViewById(R.id.iv_erweima);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return picture.getDrawable() instanceof BitmapDrawable;
			}
		}, 10000));
	}

	@Test
	public void profileShowsTheChosenCitysName() throws Exception {
		UserInfoActivity profile = openProfile();
		profile.findViewById(R.id.ll_area).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(profile);
		SelectProvinceActivity provinces = Accounts.open(SelectProvinceActivity.class, request.intent);
		ListView provinceList = (ListView) provinces.findViewById(R.id.lv_provinces);
		provinceList.performItemClick(provinceList.getAdapter().getView(2, null, provinceList), 2, 2);
		ShadowActivity.IntentForResult toCity = Accounts.startedForResult(provinces);
		SelectCityActivity cities = Accounts.open(SelectCityActivity.class, toCity.intent);
		ListView cityList = (ListView) cities.findViewById(R.id.lv_cities);
		cityList.performItemClick(cityList.getAdapter().getView(1, null, cityList), 1, 1);
		final String city = shadowOf(cities).getResultIntent().getStringExtra("cityName");
		shadowOf(provinces).receiveResult(toCity.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertTrue(Accounts.toasted("修改地区成功！"));

		// back on the profile, which asks the server again
		shadowOf(profile).receiveResult(request.intent, shadowOf(provinces).getResultCode(), null);
		final UserInfoActivity shown = profile;
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return text(shown, R.id.tv_area).equals(city);
			}
		}, 10000));
	}
}
