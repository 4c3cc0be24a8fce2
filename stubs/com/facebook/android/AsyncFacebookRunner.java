// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: logout only ends the local
// session; nothing is sent.
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/** Clears the token and expiry on a background thread, then reports "true". */
	public void logout(Context context, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				facebook.setAccessToken(null);
				facebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}).start();
	}

	/** Outcome of a request. */
	public static interface RequestListener {
		void onComplete(String response, Object state);
	}
}
