/*
 * Exercises AsynNetworkTask and UploadImageUtil against the server whose base URL TestEnv.setUp
 * returns. run() wraps one task: its callback fills a two-slot array, and the test polls until the
 * return code appears. registerThenLogin walks the flow of sending a code, rejecting a wrong code,
 * registering, refusing a second code, and logging in with the right and then a wrong password.
 * uploadStoresTheFile sends three kinds of path and reads the stored bytes back from the server.
 */
package com.quaralix.mobilemoko.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.MokoServer;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The network layer against the server stand-in: registering and logging in through
 * AsynNetworkTask, and an upload through UploadImageUtil and the upload library.
 */
@RunWith(RobolectricTestRunner.class)
public class AsynNetworkTaskTest {
	private Application app;
	private String base;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Keeps the base URL so the uploaded file can be fetched from it later.
		base = TestEnv.setUp();
	}

	/** Runs one task and returns {retCode, contentObj}. */
	private Object[] run(AsynNetworkTask.operName op, String mobile, String passwd, String code) throws Exception {
		// The anonymous callback can only write into an effectively final object. A non-null
		// reply[0] marks that the task finished.
		final Object[] reply = new Object[2];
		AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
			@Override
			public void asyncTaskFinishCallback(int retCode, Object contentObj) {
				reply[0] = retCode;
				reply[1] = contentObj;
			}
		}, app);
		task.setMobile(mobile);
		// The password and the code are set only when given, so a sendCheckCode call passes null
		// for both.
		if (passwd != null) {
			task.setPasswd(passwd);
		}
		if (code != null) {
			task.setCode(code);
		}
		task.setOperationName(op);
		task.execute();
		// The test fails if the callback has not run within the limit of 10000 given to
		// TestEnv.waitFor.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return reply[0] != null;
			}
		}, 10000));
		return reply;
	}

	@Test
	public void registerThenLogin() throws Exception {
		// Builds an eleven-digit number. If nanoTime % 100000000 is 23456789, then 123456789 / 10
		// is 12345678 and the mobile is 13912345678.
		String mobile = "139" + (System.nanoTime() % 100000000L + 100000000L) / 10;
		assertEquals(1, run(AsynNetworkTask.operName.sendCheckCode, mobile, null, null)[0]);
		// Reads the code the server made for this number, so the test can register as a user who
		// received it.
		String code = MokoServer.sentCode(mobile);
		// A made-up code must not register the number.
		assertNotEquals(1, run(AsynNetworkTask.operName.register, mobile, "pw123456", "000000")[0]);
		Object[] registered = run(AsynNetworkTask.operName.register, mobile, "pw123456", code);
		assertEquals(1, registered[0]);
		// Keeps the new id to compare with the login reply and to fetch the profile.
		int id = ((JSONObject) registered[1]).getInt("id");
		// a registered number gets no new code (RegisterActivity: "此手机已经注册过了")
		assertNotEquals(1, run(AsynNetworkTask.operName.sendCheckCode, mobile, null, null)[0]);

		Object[] login = run(AsynNetworkTask.operName.login, mobile, "pw123456", null);
		assertEquals(1, login[0]);
		JSONObject user = (JSONObject) login[1];
		assertEquals(id, user.getInt("id"));
		assertEquals(mobile, user.getString("username"));
		// Values are discarded: each get throws when the field is missing or has the wrong type,
		// so these lines check the shape of the login reply.
		user.getInt("usertype");
		user.getString("nickname");
		user.getJSONObject("logo").getString("thumb");
		((JSONArray) user.get("vocation")).getJSONObject(0).getInt("vocationId");
		user.getInt("level");
		user.getInt("isMtb");

		int wrong = (Integer) run(AsynNetworkTask.operName.login, mobile, "wrong", null)[0];
		// LoginActivity shows "账号或者密码输入错误" for every code but 1 and 500
		assertTrue(wrong != 1 && wrong != 500);

		// Fetches the profile with the new id; it must return status 200 and the same mobile.
		String[] profile = HttpUtils.doMethod("GET", "/me/", "{\"id\":" + id + "}", mobile, "" + id);
		assertEquals("200", profile[0]);
		assertEquals(mobile, new JSONObject(profile[1]).getString("mobile"));
	}

	@Test
	public void uploadStoresTheFile() throws Exception {
		File file = new File(app.getCacheDir(), "photo.jpg");
		// Plain bytes are enough, because the test compares the stored file byte for byte.
		byte[] data = "not really a jpeg".getBytes("UTF-8");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		final ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		UploadImageUtil util = new UploadImageUtil(app, "", new UploadImageUtil.UploadImageListener() {
			@Override
			public void onUploadEnd(ArrayList<String> successUrls, ArrayList<String> errorFiles) {
				result.add(successUrls);
				result.add(errorFiles);
			}
		});
		ArrayList<String> paths = new ArrayList<String>();
		paths.add("camera_default");
		paths.add("http://example.invalid/kept.jpg");
		paths.add(file.getPath());
		// Expected result: no error files, and two successes. The http URL passes through first
		// and the key of the uploaded local file comes second; camera_default adds to neither
		// list.
		util.startUpload(paths);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return !result.isEmpty();
			}
		}, 15000));
		assertEquals(0, result.get(1).size());
		assertEquals(2, result.get(0).size());
		assertEquals("http://example.invalid/kept.jpg", result.get(0).get(0));
		String key = result.get(0).get(1);
		// getTypeKey maps the returned key back to the local path it came from.
		assertEquals(file.getPath(), util.getTypeKey(key));
		assertArrayEquals(data, HttpUtils.readAll(new URL(base + "/file/" + key).openStream()));
	}
}
