/*
 * Walks the paths one at a time: uploadNext handles the entry at index, then calls itself with
 * index + 1, so the next upload starts only when the current one has finished. successUrls,
 * errorFiles and typeKeys are shared across that chain. startUpload creates fresh result lists,
 * while typeKeys keeps its entries. The token request runs on a new thread and its result is
 * posted to the main Handler before the upload starts. The listener is called once, at the end of
 * the list.
 */
package com.quaralix.mobilemoko.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.Token;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Uploads picked images one after another (an upload ticket from the server for each, then the
 * upload library) and reports on the main thread which ones made it: the stored keys of new
 * uploads, and entries that are already http URLs as they are. Also fetches an image as a
 * Bitmap and saves a Bitmap to a file.
 */
public class UploadImageUtil {

	public interface UploadImageListener {
		void onUploadEnd(ArrayList<String> successUrls, ArrayList<String> errorFiles);
	}

	public interface DownImageListener {
		void onDownEnd(Bitmap b);
	}

	private Context context;
	private String userid;
	private UploadImageListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Filled in path order, because the uploads run one after another.
	 */
	private ArrayList<String> successUrls;
	private ArrayList<String> errorFiles;
	/** uploaded key (or kept URL) -> the path or URL it came from */
	private HashMap<String, String> typeKeys = new HashMap<String, String>();

	public UploadImageUtil(Context context, String userid, UploadImageListener listener) {
		this.context = context;
		this.userid = userid;
		this.listener = listener;
	}

	public void startUpload(ArrayList<String> paths) {
		successUrls = new ArrayList<String>();
		errorFiles = new ArrayList<String>();
		// The walk runs over a copy of paths.
		uploadNext(new ArrayList<String>(paths), 0);
	}

	private void uploadNext(final ArrayList<String> paths, final int index) {
		// An empty list reaches this at once and reports two empty lists.
		if (index >= paths.size()) {
			if (listener != null) {
				listener.onUploadEnd(successUrls, errorFiles);
			}
			return;
		}
		final String path = paths.get(index);
		// "camera_default" entries are skipped and land in neither list.
		if ("camera_default".equals(path)) {
			uploadNext(paths, index + 1);
			return;
		}
		// Already hosted URLs count as successes without any request, and map to themselves.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			successUrls.add(path);
			typeKeys.put(path, path);
			uploadNext(paths, index + 1);
			return;
		}
		// The device id is read on the calling thread, with "" when none is stored.
		final String udid = context.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).getString("deviceId", "");
		new Thread() {
			@Override
			public void run() {
				Token token = null;
				try {
					// reply[0] holds the HTTP status and reply[1] the body; only a 2xx body is
					// parsed into a Token.
					String[] reply = HttpUtils.send(context, "GET", "/upload/token/mbIMAGE/jpg", "", udid, userid);
					if (reply[0].startsWith("2")) {
						token = new Gson().fromJson(reply[1], Token.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Token t = token;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// When the token is missing, the file is recorded as failed and the walk
						// goes on.
						if (t == null) {
							errorFiles.add(path);
							uploadNext(paths, index + 1);
							return;
						}
						new UploadManager(HttpUtils.uploadConfiguration(context)).put(new File(path), t.getKey(), t.getToken(),
								new UpCompletionHandler() {
									@Override
									public void complete(String key, ResponseInfo info, JSONObject response) {
										if (info.statusCode == 200 && response != null) {
											// Prefers the key the server returned and falls back
											// to the requested key.
											String stored = response.optString("key", key);
											successUrls.add(stored);
											typeKeys.put(stored, path);
										} else {
											errorFiles.add(path);
										}
										// Called on success and on failure alike, so the chain
										// always reaches the listener.
										uploadNext(paths, index + 1);
									}
								}, null);
					}
				});
			}
		}.start();
	}

	/** The path or URL an uploaded key came from. */
	public String getTypeKey(String uploadedName) {
		String key = typeKeys.get(uploadedName);
		// Names that are not in the map come back unchanged.
		return key != null ? key : uploadedName;
	}

	public void startDownBitmap(final String url, final DownImageListener l) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// 15 s to connect, 30 s to read, in ms.
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					byte[] data = HttpUtils.readAll(in);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final Bitmap b = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Receives null when the request or the decode failed.
						l.onDownEnd(b);
					}
				});
			}
		}.start();
	}

	/** Saves the bitmap as a JPEG in the pictures folder; its path, or null. */
	public String BitmapToFile(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Falls back to internal storage when external storage is unavailable.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Named by the current time in ms.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
