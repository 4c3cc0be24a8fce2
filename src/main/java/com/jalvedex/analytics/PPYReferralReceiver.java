/*
 * onReceive and sendReferrerReport meet only through one key in the PapayaConfig.PPY_PREFERENCE
 * preferences. The broadcast writes the key, and a later call reads it, sends it as a CMD_REFERRER
 * packet and removes it.
 */
package com.jalvedex.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

/**
 * Keeps the install referrer until the next start sends it to the server, once.
 */
public class PPYReferralReceiver extends BroadcastReceiver {
	public static final int CMD_REFERRER = 3;
	private static final String KEY_REFERRER = "install_referrer";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PapayaConfig.PPY_PREFERENCE, 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		LogUtils.i("install referrer: %s", referrer);
		// An empty or missing referrer leaves any stored one untouched, so a blank broadcast never
		// erases it.
		if (LangUtils.isNotEmpty(referrer))
			preferences(context).edit().putString(KEY_REFERRER, referrer).commit();
	}

	public static void sendReferrerReport(Context context) {
		String referrer = preferences(context).getString(KEY_REFERRER, null);
		if (referrer != null) {
			Papaya.send(CMD_REFERRER, referrer);
			// The key is removed only after the send call returns, so a second call with nothing
			// new stored sends nothing.
			preferences(context).edit().remove(KEY_REFERRER).commit();
		}
	}
}
