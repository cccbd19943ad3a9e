/*
 * Checks the notification settings screen and three web pages opened from settings and
 * registration. Each click on a notification box is written to the shared preferences under
 * "notify", "nt_voice" and "nt_vibrate" and read back when the screen opens again. The sound and
 * vibration boxes are enabled only while notify is checked. Each page is checked by its title text
 * and the last URL its WebView loaded.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen: notification choices kept on the device, and the about, contact and
 * agreement pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		Accounts.setUp();
	}

	/**
	 * Each call opens a new notify screen from the next intent the same settings screen started.
	 */
	private NotifySettingActivity openNotify(SettingActivity settings) {
		settings.findViewById(R.id.ll_notify_setting).performClick();
		return Accounts.open(NotifySettingActivity.class, shadowOf(settings).getNextStartedActivity());
	}

	private CheckBox box(NotifySettingActivity notify, int id) {
		return (CheckBox) notify.findViewById(id);
	}

	@Test
	public void notificationChoicesAreKept() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		NotifySettingActivity notify = openNotify(settings);
		// With nothing stored, notify is off and its sub-options are disabled.
		assertFalse(box(notify, R.id.cb_notify).isChecked());
		assertFalse(box(notify, R.id.cb_voice).isEnabled());

		box(notify, R.id.cb_notify).performClick();
		assertTrue(box(notify, R.id.cb_voice).isEnabled());
		box(notify, R.id.cb_voice).performClick();
		// Each click is stored at once; no save step is needed.
		SharedPreferences prefs = Accounts.prefs();
		assertTrue(prefs.getBoolean("notify", false));
		assertTrue(prefs.getBoolean("nt_voice", false));
		// Vibrate was never clicked, so it stays false.
		assertFalse(prefs.getBoolean("nt_vibrate", false));

		// A second screen reads the stored choices back.
		NotifySettingActivity again = openNotify(settings);
		assertTrue(box(again, R.id.cb_notify).isChecked());
		assertTrue(box(again, R.id.cb_voice).isChecked());
		assertFalse(box(again, R.id.cb_vibrate).isChecked());
		box(again, R.id.cb_notify).performClick();
		// Reading with default true shows that false really was stored.
		assertFalse(prefs.getBoolean("notify", true));
		// Turning notify off disables the sub-options again.
		assertFalse(box(again, R.id.cb_vibrate).isEnabled());
	}

	private void assertPage(CommonWebViewActivity page, String title, String url) {
		assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		// Only the URL handed to the WebView is checked.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aboutContactAndAgreementPagesOpen() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_about).performClick();
		CommonWebViewActivity about = Accounts.open(CommonWebViewActivity.class, shadowOf(settings).getNextStartedActivity());
		assertPage(about, "关于应用", "http://html.vendor.example/html/appmb/introduce/mbintroduce.html");
		about.findViewById(R.id.btn_back).performClick();
		// The back button finishes the page.
		assertTrue(about.isFinishing());

		settings.findViewById(R.id.ll_relation).performClick();
		assertPage(Accounts.open(CommonWebViewActivity.class, shadowOf(settings).getNextStartedActivity()), "联系我们",
				"http://html.vendor.example/html/appmb/about/app.html");

		// The agreement page is opened from a register screen built directly, not through login.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.register_show_guize).performClick();
		assertPage(Accounts.open(CommonWebViewActivity.class, shadowOf(register).getNextStartedActivity()), "美空通告",
				"http://html.company.example/html/appmb/about/protocol.html");
	}
}
