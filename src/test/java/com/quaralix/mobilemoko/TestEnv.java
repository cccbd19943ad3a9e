package com.quaralix.mobilemoko;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quaralix.mobilemoko.db.DBManager;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.NoticeManager;
import com.quaralix.mobilemoko.server.MokoServer;

import java.lang.reflect.Field;

import org.jivesoftware.smack.XMPPConnection;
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
		restart();
		String base = MokoServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("moko_settings", Context.MODE_PRIVATE).edit()
				.putString("server_host", base).putString("xmpp_host", "127.0.0.1").putInt("xmpp_port", 5222).commit();
		return base;
	}

	/**
	 * As a new process of the app (each test's application is one): the chat store's singletons,
	 * which keep the context and the store they were first given, start again.
	 */
	private static void restart() {
		forget(MessageManager.class, "messageManager");
		forget(NoticeManager.class, "noticeManager");
		forget(DBManager.class, "dBManager");
	}

	private static void forget(Class<?> type, String singleton) {
		try {
			Field field = type.getDeclaredField(singleton);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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

	/**
	 * Disconnects on a thread of its own and waits at most five seconds: Smack 3.2.1's writer can
	 * miss the shutdown signal, and then disconnect waits on the open socket for good.
	 */
	public static void disconnect(final XMPPConnection connection) throws InterruptedException {
		Thread closing = new Thread() {
			@Override
			public void run() {
				connection.disconnect();
			}
		};
		closing.setDaemon(true);
		closing.start();
		closing.join(5000);
	}
}
