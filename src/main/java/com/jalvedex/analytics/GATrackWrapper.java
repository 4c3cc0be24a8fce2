/*
 * Static front for PPYAnalyticsTracker; initialize must run first to set the tracker and the two
 * account keys. Page views and events go either to the social key or, through the game variants,
 * to the game key. Every call is skipped while tracker is null, and failures are logged as
 * warnings instead of being thrown.
 */
package com.jalvedex.analytics;

import android.content.Context;

import com.jalvedex.analytics.internal.PPYAnalyticsTracker;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.LogUtils;

public class GATrackWrapper {
	private static PPYAnalyticsTracker tracker;
	private static String social_id;
	private static String game_id;

	private GATrackWrapper() {
		// prevent instantiation
	}
	
	public static void initialize(Context ctx) {
		try {
			tracker = PPYAnalyticsTracker.getInstance();
			social_id = PapayaConfig.GA_KEY;
			// Falls back to GA_KEY when GA_GAME_KEY is null or empty, so game calls then report to
			// the same account as social calls.
			game_id = (PapayaConfig.GA_GAME_KEY != null && !"".equals(PapayaConfig.GA_GAME_KEY))?
					PapayaConfig.GA_GAME_KEY:PapayaConfig.GA_KEY;
			LogUtils.w("social_id:", social_id);
			LogUtils.w("game_id:", game_id);
			tracker.start(30, ctx);
			
		} catch (Exception e) {
			// If the failure comes after getInstance returned, tracker stays set and later
			// tracking calls still try to run.
			LogUtils.w(e, "Failed to enable google analytics");
		}
	}
	
	public static void trackPageView(String page) {
		if (tracker != null) {
			try {
				tracker.trackPageView(social_id, page);
			} catch (Exception e) {
				LogUtils.w("Failed to track page:" + e);
			}
		}
	}
	
	public static void gameTrackPageView(String page) {
		if (tracker != null) {
			try {
				tracker.trackPageView(game_id, page);
			} catch (Exception e) {
				LogUtils.w("Failed to track page:" + e);
			}			
		}
	}
	
	public static void trackEvent(String category, String action, String label, int value) {
		if (tracker != null) {
			try {
				tracker.trackEvent(social_id, category, action, label, value);
			} catch (Exception e) {
				LogUtils.w("Failed to track event:" + e);
			}
		}
	}
	
	public static void gameTrackEvent(String category, String action, String label, int value) {
		if (tracker != null) {
			try {
				tracker.trackEvent(game_id, category, action, label, value);
			} catch (Exception e) {
				LogUtils.w("Failed to track event:" + e);
			}
		}
	}
	
	public static void dispatch() {
		try {
			if (tracker != null) tracker.dispatch();
		} catch (Exception e) {
			LogUtils.w("Failed to dispatch:" + e);
		}
	}
	
	public static void destroy() {
		if (tracker != null) {
			try {
				// dispatch is called before stop, so anything the tracker still holds gets one
				// dispatch attempt.
				dispatch();
				tracker.stop();
			} catch (Exception e) {
				LogUtils.w("Failed to stop tracker: " + e);
			}
		}
		// Cleared even when stop threw, so every later call is skipped until initialize runs
		// again.
		tracker = null;
	}
}
