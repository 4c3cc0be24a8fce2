package com.jalvedex;

import android.content.Context;

public class CacheManager {
	private CacheManager() {
	}

	public static void initialize(Context context) {
		// Nothing is cached on disk by this client yet.
	}

	public static void destroy() {
		// Nothing to release: initialize keeps nothing.
	}
}
