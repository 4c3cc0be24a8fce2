// Stand-in for the Tapjoy SDK's TapjoyConnect: an ad service that is not rebuilt; completed
// actions are only logged.
package com.tapjoy;

import android.content.Context;

import com.jalvedex.utils.LogUtils;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	private final String key;
	private String userID;

	private TapjoyConnect(String key) {
		this.key = key;
	}

	/** Creates the shared instance for the app key; the secret is not used. */
	public static void requestTapjoyConnect(Context context, String key, String secret) {
		instance = new TapjoyConnect(key);
	}

	/** Null before requestTapjoyConnect. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	/** Logs the completed action with the user id and app key. */
	public void actionComplete(String actionId) {
		LogUtils.i("tapjoy action %s complete for user %s, key %s", actionId, userID, key);
	}
}
