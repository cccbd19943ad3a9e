// Stand-in for org.jivesoftware.smack.SmackAndroid, the Android glue of another Smack build (not in Smack 3.2.1,
// which the app uses and which needs no such set-up): init(Context) and onDestroy() do nothing more.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private SmackAndroid() {
	}

	public static SmackAndroid init(Context context) {
		return new SmackAndroid();
	}

	public void onDestroy() {
	}
}
