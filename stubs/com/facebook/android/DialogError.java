// Stand-in for the Facebook Android SDK's DialogError: a failed sign-in dialog.
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
