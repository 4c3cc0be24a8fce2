/*
 * Synchronized map from name to bitmap, with no eviction. put replaces any bitmap already stored
 * under the name, and get gives null for an unknown name.
 */
package com.jalvedex.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Bitmaps by name.
 */
public class BitmapCache {
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public synchronized Bitmap get(String key) {
		return bitmaps.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}
}
