/*
 * A new account is registered and logged in before each test. The test opens the user's own
 * profile from the main tab screen, then the QR code screen. It decodes the shown bitmap with
 * ZXing and compares the text with the qrcode value that Accounts.prefs holds after login.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The own profile as the server hands it out at login: the QR code. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
	/**
	 * A new mobile number per test, which setUp registers and logs in with.
	 */
	private String mobile;

	@Before
	public void setUp() throws Exception {
		Accounts.setUp();
		mobile = Accounts.newMobile();
		Accounts.register(mobile);
		Accounts.login(mobile, Accounts.PASSWORD);
	}

	/** The own profile, opened from the Me tab once the tab screen has read its area list. */
	private static UserInfoActivity openProfile() throws Exception {
		final MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab screen is taken as ready once more than two provinces have loaded. The wait
		// allows up to 10000, and assertTrue fails the test if it runs out.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return tabs.getProvinces().size() > 2;
			}
		}, 10000));
		tabs.findViewById(R.id.me).performClick();
		// The Me tab has to be shown before its profile row is clicked.
		tabs.findViewById(R.id.rl_myselfLyaer).performClick();
		return Accounts.open(UserInfoActivity.class, shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void myQrcodeShowsACodeOfTheUsersLink() throws Exception {
		UserInfoActivity profile = openProfile();
		profile.findViewById(R.id.ll_qrcode).performClick();
		MyQrcodeActivity qrcode = Accounts.open(MyQrcodeActivity.class, shadowOf(profile).getNextStartedActivity());
		final ImageView picture = (ImageView) qrcode.findViewById(R.id.iv_erweima);
		// The code picture is set later, so the test waits for a bitmap drawable rather than the
		// placeholder.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return picture.getDrawable() instanceof BitmapDrawable;
			}
		}, 10000));
		// a phone that scans the picture reads the user's link
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// Copies the bitmap's ARGB pixels row by row into an array, because RGBLuminanceSource
		// reads from that array.
		int[] pixels = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
		// QRCodeReader throws if it finds no code, which fails the test just as a wrong text
		// would.
		assertEquals(Accounts.prefs().getString("qrcode", ""), new QRCodeReader().decode(scanned).getText());
	}
}
