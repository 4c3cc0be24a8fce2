// Stand-in for the PayPal payment service, which is absent; it does nothing else.
package com.jalvedex.payment;

import android.content.Context;

public class PaypalWrapper {
	private PaypalWrapper() {
	}

	public static void initialize(Context context) {
		// No payment service to set up.
	}
}
