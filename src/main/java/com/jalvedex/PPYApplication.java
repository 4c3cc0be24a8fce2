package com.jalvedex;

import android.app.Application;

/**
 * The app's start: the manifest names this class, and onCreate initializes Papaya.
 */
public class PPYApplication extends Application {
	private static PPYApplication instance;

	public static PPYApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Papaya.initialize(this);
	}
}
