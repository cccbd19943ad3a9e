package com.quaralix.mobilemoko;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quaralix.mobilemoko.server.MokoServer;

import org.robolectric.RuntimeEnvironment;

/**
 * For every test: starts the server stand-in once, points the app's settings at it and at the
 * local Prosody, and waits for replies that come back from worker threads.
 */
public final class TestEnv {

	public interface Condition {
		boolean holds() throws Exception;
	}

	private TestEnv() {
	}

	/** Starts the stand-in (once per JVM), writes the settings; returns the server's base URL. */
	public static String setUp() {
		String base = MokoServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("moko_settings", Context.MODE_PRIVATE).edit()
				.putString("server_host", base).putString("xmpp_host", "127.0.0.1").putInt("xmpp_port", 5222).commit();
		return base;
	}

	/**
	 * Runs the main looper (AsyncTask results, handler posts) until the condition holds; false
	 * after timeoutMs.
	 */
	public static boolean waitFor(Condition condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
	}
}
