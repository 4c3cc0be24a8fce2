// Stand-in for the Flurry analytics service, which is absent: logs the session it would
// start; nothing is sent.
package com.jalvedex.analytics;

import android.content.Context;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.LogUtils;

public class FlurryWrapper {
	private FlurryWrapper() {
	}

	public static void initialize(Context context) {
		LogUtils.i("flurry session would start with key %s", PapayaConfig.FLURRY_KEY);
	}
}
