// Stand-in for the in-app billing service, which is absent: answers unpaid, no purchase is
// ever made. It does nothing else.
package com.jalvedex.billing;

import android.content.Context;

public class PPYBillingManager {
	private PPYBillingManager() {
	}

	public static void initialize(Context context) {
		// No billing service to bind.
	}

	public static void destroy() {
		// Nothing bound to release.
	}
}
