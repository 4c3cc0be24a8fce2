package com.jalvedex.db;

import android.content.Context;

public class WebDatabaseManager {
	private static final WebDatabaseManager instance = new WebDatabaseManager();

	public static WebDatabaseManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		// Pages keep no local database yet.
	}

	public void clear() {
		// Nothing is opened by initialize.
	}
}
