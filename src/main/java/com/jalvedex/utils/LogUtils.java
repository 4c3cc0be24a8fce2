/*
 * Every public method funnels into log. log drops messages below the level threshold, formats with
 * LangUtils.format in the US locale when arguments are given, appends the stack trace of any
 * throwable, and prints through Log.println.
 */
package com.jalvedex.utils;

import android.util.Log;

import com.jalvedex.base.PapayaConfig;

/**
 * Logs under PapayaConfig.TAG from PapayaConfig.MIN_LOG_LEVEL up. A message given without
 * arguments is logged as it is, not formatted.
 */
public class LogUtils {
	private LogUtils() {
	}

	public static void i(String format, Object... args) {
		log(Log.INFO, null, format, args);
	}

	public static void w(String format, Object... args) {
		log(Log.WARN, null, format, args);
	}

	public static void w(Throwable t, String message) {
		log(Log.WARN, t, message);
	}

	public static void e(String format, Object... args) {
		log(Log.ERROR, null, format, args);
	}

	public static void e(Throwable t, String message) {
		log(Log.ERROR, t, message);
	}

	private static void log(int level, Throwable t, String format, Object... args) {
		if (level < PapayaConfig.MIN_LOG_LEVEL)
			return;
		// Unformatted when no arguments are given, so a message such as "100% done" prints as
		// written instead of failing to format.
		String message = (args == null || args.length == 0) ? format : LangUtils.format(format, args);
		if (t != null)
			message = message + '\n' + Log.getStackTraceString(t);
		Log.println(level, PapayaConfig.TAG, String.valueOf(message));
	}
}
