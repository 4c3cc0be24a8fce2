package com.jalvedex.db;

import android.content.Context;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfig;

/**
 * Asks the server for the pages that changed since this client's version.
 */
public class WebPageManager {
	public static final int CMD_PAGE_UPDATE = 2;

	private static final WebPageManager instance = new WebPageManager();

	public static WebPageManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		// Pages are loaded from the server; no local copy is kept yet.
	}

	public void clear() {
		// Nothing is kept by initialize.
	}

	public void sendUpdateRequest() {
		Papaya.send(CMD_PAGE_UPDATE, PapayaConfig.VERSION);
	}
}
