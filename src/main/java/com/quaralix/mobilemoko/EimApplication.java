package com.quaralix.mobilemoko;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.quaralix.mobilemoko.bean.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the shared image loader and the app data folder, hands out the
 * logged-in user and closes the screens registered with addActivity on exit.
 */
public class EimApplication extends Application {
	private static EimApplication instance;
	/** The app's data folder (external when there is one); photos go to its "cache" folder. */
	public static String mSdcardDataDir;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static EimApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		mSdcardDataDir = dir.getAbsolutePath();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The user as stored at login in "eim_login_set" (userid, nickname, thumb, large).
	 */
	public User getLoginUser() {
		SharedPreferences preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		User user = new User();
		user.setUserId(preferences.getString("userid", ""));
		user.setNickName(preferences.getString("nickname", ""));
		user.setAvatarThumb(preferences.getString("thumb", ""));
		user.setAvatarLarge(preferences.getString("large", ""));
		return user;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * Finishes every registered screen that is still open.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
