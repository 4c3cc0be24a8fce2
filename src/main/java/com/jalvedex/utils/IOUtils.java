package com.jalvedex.utils;

import java.io.UnsupportedEncodingException;

public class IOUtils {
	private IOUtils() {
	}

	/**
	 * Gives null for null data or an unknown charset.
	 */
	public static String decodeData(byte[] data, String charset) {
		if (data == null)
			return null;
		try {
			return new String(data, charset);
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(e, "Failed to decode data as " + charset);
			return null;
		}
	}
}
