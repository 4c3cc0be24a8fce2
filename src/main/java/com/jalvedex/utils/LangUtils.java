package com.jalvedex.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * String helpers and a small pool of StringBuilders that clear() empties.
 */
public class LangUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final ArrayList<StringBuilder> builderPool = new ArrayList<StringBuilder>();

	private LangUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Formats in a fixed locale, so numbers in labels and logs never change with the user's one.
	 */
	public static String format(String format, Object... args) {
		return String.format(Locale.US, format, args);
	}

	public static StringBuilder acquireStringBuilder(int capacity) {
		synchronized (builderPool) {
			if (!builderPool.isEmpty())
				return builderPool.remove(builderPool.size() - 1);
		}
		return new StringBuilder(capacity);
	}

	/**
	 * Gives the builder's text and takes the builder back into the pool, emptied.
	 */
	public static String releaseStringBuilder(StringBuilder sb) {
		String result = sb.toString();
		sb.setLength(0);
		synchronized (builderPool) {
			builderPool.add(sb);
		}
		return result;
	}

	public static void clear() {
		synchronized (builderPool) {
			builderPool.clear();
		}
	}

	public static byte[] utf8_encode(String s) {
		return s.getBytes(UTF8);
	}

	/**
	 * Bytes become their UTF-8 text; any other value is given back unchanged.
	 */
	public static Object utf8_decode(Object o) {
		return (o instanceof byte[]) ? new String((byte[]) o, UTF8) : o;
	}
}
