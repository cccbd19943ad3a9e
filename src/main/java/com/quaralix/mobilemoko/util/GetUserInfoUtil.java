/*
 * Looks up user info for a list of ids one network request at a time, starting each next request
 * from the previous task's callback. The steps share idList, index and userInfos, so only one
 * query should run per instance at a time. Failed or unparsable replies are skipped, so the list
 * passed to onFinish can be shorter than the id list.
 */
package com.quaralix.mobilemoko.util;

import android.content.Context;

import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetUserInfoUtil {
    private GetUserInfoListener infoListener;
	private ArrayList<String> idList;
	private ArrayList<UserInfo> userInfos;
	private int index;// 当前查询位置
	private Context context;

	public GetUserInfoUtil(Context context, GetUserInfoListener listener) {
		this.context = context;
		this.infoListener = listener;
		userInfos = new ArrayList<>();
	}

	/**
	 * 开始获取信息
	 * 
	 * @param list
	 */
	public void startQuery(ArrayList<String> list) {
		index = 0;
		idList = list;
		userInfos.clear();
		if (idList == null) {
			idList = new ArrayList<>();
		}

		// An empty or null id list finishes at once with an empty result.
		if (idList.size() > 0) {
			uploadImage(index);
		} else {
			if (infoListener != null) {
				infoListener.onFinish(userInfos);
			}
		}
	}

	// 逐个异步查询用户信息,循环调用
	private void uploadImage(int position) {
		// A position past the end stops the chain and reports the results gathered so far.
		if (position >= 0 && position < idList.size()) {
			index = position;
			try {
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
							@Override
							public void asyncTaskFinishCallback(int retCode,
									Object contentObj) {
								// Only a retCode of 1 with a JSONObject body is parsed.
								if (retCode == 1
										&& contentObj != null
										&& contentObj instanceof JSONObject) {
									try {
										JSONObject jo = (JSONObject) contentObj;
										UserInfo info= new UserInfo();
										info.userId = jo.getString("id");
										info.userName = jo.getString("nickname");
										
										Object logoObject = jo.get("logo");
										// A missing logo or the string "null" leaves userImage
										// null; otherwise the logo is parsed as JSON and its
										// "thumb" is kept.
										if (logoObject!=null&&!logoObject.toString().equals("null")) {
											info.userImage = new JSONObject(logoObject.toString()).getString("thumb");
										}
										
										userInfos.add(info);
									} catch (Exception e) {
									}
								}

								// The next id is requested whether or not this one succeeded, so
								// one failure does not stop the chain.
								uploadImage(index + 1);
							}
						}, context);

				task.setShowDialog(false);
				task.setUser(idList.get(index));
				task.setOperationName(AsynNetworkTask.operName.queryUserInfo);
                task.execute(new Void[0]);
			} catch (Exception e) {
				e.printStackTrace();
				uploadImage(index + 1);
			}
		} else {// 表示已经完成
			if (infoListener != null) {
                infoListener.onFinish(userInfos);
            }
		}
	}

    public interface GetUserInfoListener {
        // infos 为对应的用户信息，单个信息可能为空，因此当list完成时认为已查询完毕
        public void onFinish(List<UserInfo> infos);
    }

    public class UserInfo {
        public String userId;
        public String userName;
        public String userImage;
    }
}
