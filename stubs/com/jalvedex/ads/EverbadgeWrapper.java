// Stand-in for the Everbadge ad service, which is absent; it does nothing else.
package com.jalvedex.ads;

import android.content.Context;

public class EverbadgeWrapper {
	private EverbadgeWrapper() {
	}

	public static void initialize(Context context) {
		// No ad service to set up.
	}
}
