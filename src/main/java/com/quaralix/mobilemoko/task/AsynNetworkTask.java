/*
 * Runs one request to the app's server, or a direct fetch, on a background thread and reports to
 * the callback on the main thread. The setters collect values into params, and setOperationName
 * chooses what doInBackground does with them. doInBackground fills retCode and returns the result;
 * onPostExecute closes the dialog that onPreExecute may have shown and hands both to the callback.
 * For the two upload operations the callback reports only the token request, and the upload's own
 * outcome reaches the UpCompletionHandler later.
 */
package com.quaralix.mobilemoko.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralix.mobilemoko.bean.PhotoModel;
import com.quaralix.mobilemoko.bean.WorksModel;
import com.quaralix.mobilemoko.model.CloudModel;
import com.quaralix.mobilemoko.model.CloudPhotoModel;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.Token;
import com.quaralix.mobilemoko.wxapi.RechargeCancelPayRequest;
import com.quaralix.mobilemoko.wxapi.RechargeFinishPayRequest;
import com.quaralix.mobilemoko.wxapi.RechargeGetPayRequest;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One server operation, run in the background; the callback gets retCode 1 and the reply (a
 * JSONObject or JSONArray, a Bitmap for asycGetHttpBitmap, a File for asycDownloadFile) on
 * success. A refusal gives the server's code (its error body, else the HTTP status), a failed
 * connection 500. The setters fill the request's parameters under the keys the server reads.
 */
public class AsynNetworkTask extends AsyncTask<Void, Void, Object> {

	/** The operations, each with its HTTP method and path ({key} takes that parameter). */
	public enum operName {
		/**
		 * location, asycGetHttpBitmap and asycDownloadFile have no path: they use the full URL
		 * from setLocationUrl or setUrl. For uploadFile and uploadRadioFile, the path asks for an
		 * upload token, not the upload itself.
		 */
		login("POST", "/login"), loginThird("POST", "/login/third"), logout("POST", "/logout"),
		register("POST", "/register"), sendCheckCode("POST", "/checkcode/send"), verifyCode("POST", "/checkcode/verify"),
		findPsdSendCode("POST", "/findpass/mobile/send"), resetPasswd("PUT", "/findpass/mobile"),
		changePasswd("PUT", "/me/passwd"), queryBindInfo("GET", "/me/bind"),
		verifyBindMobileCode("POST", "/me/bind/checkcode"), bindMobile("POST", "/me/bind/mobile"),
		bindEmail("POST", "/me/bind/email"), queryUserInfo("GET", "/me/"), modifyNickname("PUT", "/me/nickname"),
		modifyGender("PUT", "/me/gender"), modifyArea("PUT", "/me/area"), queryVocation("GET", "/main/vocation"),
		modifyVocation("PUT", "/me/vocation"), mtbapplyInfo("GET", "/mtbapply"),
		messageNewCount("GET", "/message/new/count"), location("GET", null),
		queryTalents("GET", "/mtb/talents"), queryChoiceness("GET", "/show/choiceness"), queryPolyPride("GET", "/focus/list"),
		works("POST", "/work/list"), myWorks("GET", "/me/works"), stopWork("POST", "/me/work/stop"),
		agreeWork("POST", "/me/work/agree"), payWork("POST", "/me/work/applypayment"), talkIf("GET", "/talkif"),
		getPay("GET", "/pay/status"), finishPay("POST", "/pay/finish"), cancelPay("POST", "/pay/cancel"),
		queryAllTimeline("GET", "/timeline/all"), timeline("GET", "/timeline"), timeLineCover("GET", "/timeline/cover"),
		setTimeLineCover("PUT", "/timeline/cover"), timelineReplyWarn("GET", "/timeline/reply/warn"),
		timelineDetails("GET", "/timeline/{timelineid}"), addTimeline("POST", "/timeline"), delTimeLine("DELETE", "/timeline"),
		replyTimeLine("POST", "/timeline/reply"), deleteReplyTimeLine("DELETE", "/timeline/reply"),
		mokoShowUpdate_post("POST", "/me/moko/weblog"), addMokoPhotos("POST", "/me/moko/weblog/photos"),
		delMokoPhoto("DELETE", "/me/moko/weblog/photos"), saveWorks("PUT", "/me/savework"),
		queryCloudWorks("GET", "/cloud/gallery/list"), queryCloudgallery("GET", "/cloud/gallery/{galleryid}"),
		addCloudWork("POST", "/cloud/gallery"), addGallerPhoto("POST", "/cloud/gallery/photos"),
		delGallerPhoto("DELETE", "/cloud/gallery/photos"), moveGallerPhoto("PUT", "/cloud/gallery/photos/move"),
		buddyList("GET", "/buddy/list"), buddyMoko("GET", "/buddy/moko"), buddyMobile("POST", "/buddy/mobile"),
		buddyGet("GET", "/buddy/search"), buddy("POST", "/buddy"), queryFriend("GET", "/buddy/{userwebkey}"),
		asycGetHttpBitmap("GET", null), asycDownloadFile("GET", null),
		uploadFile("GET", "/upload/token/mbIMAGE/jpg"), uploadRadioFile("GET", "/upload/token/mbVOICE/amr");

		final String method;
		final String path;

		operName(String method, String path) {
			this.method = method;
			this.path = path;
		}
	}

	public interface AsyncTaskCallbackInterface {
		void asyncTaskFinishCallback(int retCode, Object contentObj);
	}

	/**
	 * Shared by every task; while it is empty, each task uses the "deviceId" saved in preferences
	 * instead.
	 */
	private static String udid = "";
	/** Image URLs being fetched, so a screen does not fetch one twice. */
	private static final Set<String> urlQueue = Collections.synchronizedSet(new HashSet<String>());

	private AsyncTaskCallbackInterface callback;
	private Context context;
	private operName operationName;
	private boolean showDialog = true;
	private ProgressDialog dialog;
	/**
	 * Becomes the JSON request body; setters and merge replace a key already present, so the last
	 * value set for a key is the one sent.
	 */
	private JsonObject params = new JsonObject();
	private Gson gson = new Gson();
	private String locationUrl;
	private String url;
	private String path;
	private String suffix;
	private String file;
	private UpCompletionHandler upCompletionHandler;
	/**
	 * Starts at 0 and is written only in the background steps; a duplicate bitmap request or an
	 * undecodable image leaves 0, which is neither success (1) nor a server code.
	 */
	private int retCode;

	public AsynNetworkTask(AsyncTaskCallbackInterface callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	public static void setUDId(String id) {
		udid = id;
	}

	public static void clearUrlQueue() {
		urlQueue.clear();
	}

	public void setOperationName(operName name) {
		operationName = name;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/**
	 * For queryUserInfo this value is also sent as "id", copied in doInBackground.
	 */
	public void setUser(String userid) {
		params.addProperty("userid", userid);
	}

	public void setMobile(String mobile) {
		params.addProperty("mobile", mobile);
	}

	public void setPasswd(String passwd) {
		params.addProperty("password", passwd);
	}

	public void setOldPasswd(String oldPasswd) {
		params.addProperty("oldpassword", oldPasswd);
	}

	public void setCode(String code) {
		params.addProperty("code", code);
	}

	public void setEmail(String email) {
		params.addProperty("email", email);
	}

	public void setName(String name) {
		params.addProperty("nickname", name);
	}

	public void setGender(int gender) {
		params.addProperty("gender", gender);
	}

	public void setProvinceId(String provinceId) {
		params.addProperty("provinceid", provinceId);
	}

	public void setCityId(String cityId) {
		params.addProperty("cityid", cityId);
	}

	public void setVocationid(String vocationid) {
		params.addProperty("vocationid", vocationid);
	}

	public void setParam(HashMap<String, Object> param) {
		merge(param);
	}

	public void setUserwebkey(String userwebkey) {
		params.addProperty("userwebkey", userwebkey);
	}

	public void setTouserid(String touserid) {
		params.addProperty("touserid", touserid);
	}

	public void setTimelineid(String timelineid) {
		params.addProperty("timelineid", timelineid);
	}

	public void setType(String type) {
		params.addProperty("type", type);
	}

	public void setSource(String source) {
		params.addProperty("source", source);
	}

	/**
	 * For stopWork, agreeWork and payWork the text is also sent under "content".
	 */
	public void setText(String text) {
		params.addProperty("text", text);
	}

	public void setAuthorid(String authorid) {
		params.addProperty("authorid", authorid);
	}

	public void setPage(String page) {
		params.addProperty("page", page);
	}

	public void setPer_page(String perPage) {
		params.addProperty("per_page", perPage);
	}

	public void setStatus(String status) {
		params.addProperty("status", status);
	}

	public void setNeedDetail(String needDetail) {
		params.addProperty("needDetail", needDetail);
	}

	public void setWorkId(String workId) {
		params.addProperty("workid", workId);
	}

	/**
	 * Order matters: keys in filter replace the type, jobtype and keyword just set, while
	 * imagetypekey, set last, replaces any filter key of that name.
	 */
	public void setJobParam(String type, String jobType, String keyword, Map<String, Object> filter, String imageTypeKey) {
		params.addProperty("type", type);
		params.addProperty("jobtype", jobType);
		params.addProperty("keyword", keyword);
		merge(filter);
		params.addProperty("imagetypekey", imageTypeKey);
	}

	public void setGalleryid(String galleryid) {
		params.addProperty("galleryid", galleryid);
	}

	/** The item (photo) id the gallery operations act on. */
	public void setOldgalleyid(String itemid) {
		params.addProperty("itemid", itemid);
	}

	public void setCover(String cover) {
		params.addProperty("cover", cover);
	}

	public void setCloudModel(CloudModel cloudModel) {
		merge(cloudModel);
	}

	public void setCloudworktitle(String title) {
		params.addProperty("title", title);
	}

	public void setCloudPhotoModel(CloudPhotoModel cloudPhotoModel) {
		merge(cloudPhotoModel);
	}

	public void setPhotoModel(PhotoModel photoModel) {
		merge(photoModel);
	}

	/**
	 * Only an object's top-level keys are merged; an array or plain value is ignored, and
	 * malformed text makes JsonParser throw here, in the caller.
	 */
	public void setValue(String json) {
		merge(JsonParser.parseString(json));
	}

	public void setWorksModel(WorksModel worksModel) {
		merge(worksModel);
	}

	public void setAddTimelineStr(String json) {
		merge(JsonParser.parseString(json));
	}

	public void setRechargeGetPayRequest(RechargeGetPayRequest request) {
		merge(request);
	}

	public void setRechargeFinishPayRequest(RechargeFinishPayRequest request) {
		merge(request);
	}

	public void setRechargeCancelPayRequest(RechargeCancelPayRequest request) {
		merge(request);
	}

	/**
	 * Used only by the location operation, in place of a server path, with an empty body.
	 */
	public void setLocationUrl(String locationUrl) {
		this.locationUrl = locationUrl;
	}

	/**
	 * Used by asycGetHttpBitmap and asycDownloadFile and fetched with a plain HttpURLConnection,
	 * so neither userid nor udid goes with it.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Added to the downloaded file's name unless the name already ends with it: "abc" with ".amr"
	 * gives "abc.amr", and "abc.amr" stays as it is.
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setUpCompletionHandler(UpCompletionHandler upCompletionHandler) {
		this.upCompletionHandler = upCompletionHandler;
	}

	/**
	 * A JsonElement is used as given; anything else becomes a Gson tree first. A null value
	 * becomes JsonNull and, like arrays and primitives, adds nothing.
	 */
	private void merge(Object value) {
		JsonElement tree = value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value);
		if (tree != null && tree.isJsonObject()) {
			for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
				params.add(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// A dialog needs a live activity window, so none is shown for another kind of Context or a
		// finishing activity; cancelling the dialog does not stop the task.
		if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, null, "请稍候...", true, true);
		}
	}

	@Override
	protected Object doInBackground(Void... voids) {
		SharedPreferences prefs = context.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		String userid = prefs.getString("userid", "");
		String udid = AsynNetworkTask.udid == null || AsynNetworkTask.udid.length() == 0 ? prefs.getString("deviceId", "")
				: AsynNetworkTask.udid;
		try {
			switch (operationName) {
			case location:
				return reply(HttpUtils.send(context, "GET", locationUrl, "", udid, userid));
			case asycGetHttpBitmap:
				// add returns false when the URL is already being fetched; this task then returns
				// null with retCode still 0.
				if (!urlQueue.add(url)) {
					return null;
				}
				try {
					byte[] data = fetch(url);
					// decodeByteArray returns null for data that is not an image, which gives
					// retCode 0 rather than 500.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					retCode = bitmap != null ? 1 : 0;
					return bitmap;
				} finally {
					// Removed on failure too, so a later request for the same URL can try again.
					urlQueue.remove(url);
				}
			case asycDownloadFile:
				String name = url.substring(url.lastIndexOf('/') + 1);
				File target = new File(path, suffix == null || name.endsWith(suffix) ? name : name + suffix);
				// The parent is the path folder; with no path set it is null, and the
				// NullPointerException ends as retCode 500.
				target.getParentFile().mkdirs();
				byte[] bytes = fetch(url);
				FileOutputStream out = new FileOutputStream(target);
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
				retCode = 1;
				return target;
			case uploadFile:
			case uploadRadioFile:
				Object token = reply(HttpUtils.send(context, "GET", operationName.path, "", udid, userid));
				// Only after a 2xx token reply; otherwise the server's code reaches the callback
				// and nothing is uploaded.
				if (retCode == 1) {
					upload(gson.fromJson(token.toString(), Token.class));
				}
				// Returns before the upload finishes, so after a token success the callback sees
				// retCode 1 and null.
				return null;
			default:
				String p = operationName.path;
				if (operationName == operName.queryUserInfo) {
					params.add("id", params.get("userid"));
				} else if (operationName == operName.stopWork || operationName == operName.agreeWork
						|| operationName == operName.payWork) {
					params.add("content", params.get("text"));
				}
				// Fills a "{key}" placeholder that closes the path: for "/timeline/{timelineid}",
				// open is 10, the key is "timelineid" and p becomes "/timeline/" plus its value. A
				// missing parameter throws and ends as 500; the value also stays in the body.
				int open = p.indexOf('{');
				if (open > 0) {
					p = p.substring(0, open) + params.get(p.substring(open + 1, p.length() - 1)).getAsString();
				}
				return reply(HttpUtils.send(context, operationName.method, p, params.toString(), udid, userid));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure replaces retCode, including a 1 that reply already set before a 2xx body
			// starting with "{" failed to parse.
			retCode = 500;
			return null;
		}
	}

	/** Takes {status, body}: 2xx gives retCode 1 and the parsed body, else the error code. */
	private Object reply(String[] reply) throws Exception {
		int status = Integer.parseInt(reply[0]);
		String body = reply[1].trim();
		if (status < 200 || status >= 300) {
			// A body of up to nine digits, which always fits an int, is the server's error code:
			// status 400 with body "1003" gives 1003, and with a JSON body it gives 400.
			retCode = body.matches("-?\\d{1,9}") ? Integer.parseInt(body) : status;
			return null;
		}
		retCode = 1;
		// Other text is returned as a String; an empty body gives null with retCode 1.
		if (body.startsWith("{")) {
			return new JSONObject(body);
		} else if (body.startsWith("[")) {
			return new JSONArray(body);
		}
		return body.length() == 0 ? null : body;
	}

	/**
	 * HttpURLConnection throws from getInputStream on an error status, so a 4xx or 5xx fetch also
	 * ends as 500.
	 */
	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			return HttpUtils.readAll(in);
		} finally {
			conn.disconnect();
		}
	}

	/** Hands the file to the upload library; the handler gets the key, or null if it failed. */
	private void upload(Token token) {
		final UpCompletionHandler handler = upCompletionHandler;
		new UploadManager(HttpUtils.uploadConfiguration(context)).put(new File(file), token.getKey(), token.getToken(),
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						if (handler != null) {
							// The handler gets the response's "key" (or, when absent, the key
							// sent) only for status 200 with a response body; any other outcome
							// gives null.
							handler.complete(info.statusCode == 200 && response != null ? response.optString("key", key) : null, info,
									response);
						}
					}
				}, null);
	}

	@Override
	protected void onPostExecute(Object result) {
		// dismiss can throw once the activity's window is gone; the error is dropped so the
		// callback still runs.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		// Runs on the main thread; AsyncTask skips onPostExecute for a cancelled task, so a
		// cancelled task never calls back.
		if (callback != null) {
			callback.asyncTaskFinishCallback(retCode, result);
		}
	}
}
