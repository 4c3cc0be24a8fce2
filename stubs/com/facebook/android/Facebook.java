// Stand-in for the Facebook Android SDK's Facebook class: sign-in is not rebuilt, authorize
// grants a token made here without asking for any account.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	/** Lifetime of a granted token, in seconds. */
	private static final long EXPIRES_IN = 3600;

	private final String appId;
	private volatile String accessToken;
	/** Expiry in ms since the epoch; 0 means never. */
	private volatile long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** True while a token is held and has not expired. */
	public boolean isSessionValid() {
		long expires = accessExpires;
		return accessToken != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	/** Grants a fresh token at once and reports it to the listener; permissions are ignored. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "token-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAppId() {
		return appId;
	}

	/** Outcome of authorize. */
	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
