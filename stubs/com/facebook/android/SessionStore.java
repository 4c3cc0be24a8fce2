// Stand-in for the Facebook SDK's SessionStore: keeps the session token and expiry in
// SharedPreferences.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	private SessionStore() {
	}

	/** Writes the token and expiry; true when committed. */
	public static boolean save(Facebook session, Context context) {
		return prefs(context).edit().putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires()).commit();
	}

	/** Puts the saved token and expiry back into session; true when that session is valid. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences p = prefs(context);
		session.setAccessToken(p.getString(TOKEN, null));
		session.setAccessExpires(p.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}
