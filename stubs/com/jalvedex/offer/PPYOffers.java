// Stand-in for the offer-wall SDK: no wall is opened; show only logs the one it would open.
package com.jalvedex.offer;

import android.content.Context;

import com.jalvedex.utils.LogUtils;

public class PPYOffers {
	private static Config config;

	private PPYOffers() {
	}

	/** Keeps config for later show calls. */
	public static void initWithConfig(Context context, Config config) {
		PPYOffers.config = config;
	}

	/** Logs the offer wall for userId; fails with IllegalStateException before initWithConfig. */
	public static void show(Context context, String userId) {
		Config c = config;
		if (c == null)
			throw new IllegalStateException("PPYOffers not initialized");
		LogUtils.i("offer wall for user %s: key %s, lang %s, referral %b, sr %s", userId,
				c.getApiKey(), c.getPreferredLanguage(), c.enableReferral(), c.getSRIdentifier());
	}

	/** Settings the app supplies. */
	public static abstract class Config {
		public abstract String getApiKey();

		public abstract boolean enableReferral();

		public abstract String getPreferredLanguage();

		public abstract String getSRIdentifier();
	}
}
