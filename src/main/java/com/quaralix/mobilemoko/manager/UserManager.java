package com.quaralix.mobilemoko.manager;

import android.content.Context;

/**
 * The chat users' manager; the screens only hold the instance.
 */
public class UserManager {
	private static UserManager userManager = null;

	private UserManager() {
	}

	public static UserManager getInstance(Context context) {
		if (userManager == null) {
			userManager = new UserManager();
		}
		return userManager;
	}
}
