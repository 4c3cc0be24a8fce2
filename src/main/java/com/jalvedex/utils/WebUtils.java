package com.jalvedex.utils;

import com.jalvedex.base.PapayaConfig;

import java.net.URL;

public class WebUtils {
	private WebUtils() {
	}

	/**
	 * A page name or relative path is resolved against PapayaConfig.DEFAULT_WEB_URL; an absolute
	 * URL is kept. Gives null when the text is no URL.
	 */
	public static URL createURL(String url) {
		if (url == null)
			return null;
		try {
			return new URL(PapayaConfig.DEFAULT_WEB_URL, url);
		} catch (Exception e) {
			LogUtils.w("Failed to create url from %s: %s", url, e);
			return null;
		}
	}

	public static void clear() {
		// No page state is kept here.
	}
}
