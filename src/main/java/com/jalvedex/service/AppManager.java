package com.jalvedex.service;

import android.content.Context;

public class AppManager {
	private AppManager() {
	}

	public static void initialize(Context context) {
		// No installed app is tracked by this client yet.
	}
}
