package com.jalvedex.utils;

import android.content.Context;
import android.os.StatFs;
import android.widget.Toast;

import com.jalvedex.Papaya;

public class SysUtils {
	/**
	 * Below this many free bytes the data folder counts as nearly full.
	 */
	public static final long LOW_FREE_SPACE = 10L * 1024 * 1024;

	private SysUtils() {
	}

	public static void initialize(Context context) {
		// Nothing to prepare: every helper here reads the context it is given.
	}

	/**
	 * Warns, in the log and with a toast, when the data folder is nearly full.
	 */
	public static void checkFreeSpace(Context context) {
		try {
			StatFs stat = new StatFs(context.getFilesDir().getPath());
			long free = stat.getAvailableBytes();
			if (free < LOW_FREE_SPACE) {
				LogUtils.w("Data folder nearly full: %d bytes free", free);
				ViewUtils.showToast(Papaya.getString("toast_low_free_space"), Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			LogUtils.w(e, "Failed to check free space");
		}
	}
}
