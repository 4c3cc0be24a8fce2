package com.jalvedex.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.jalvedex.Papaya;
import com.jalvedex.base.RR;

/**
 * View helpers and the main thread's handler, which initialize() makes.
 */
public class ViewUtils {
	private static Handler handler;

	private ViewUtils() {
	}

	public static void initialize() {
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Drops the tasks not run yet; the handler stays, so a later post still runs.
	 */
	public static void destroy() {
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	public static void forceClearBitmap() {
		// No bitmap is held outside the caches, so there is nothing to recycle.
	}

	/**
	 * Runs the task later on the main thread.
	 */
	public static void post(Runnable r) {
		handler.post(r);
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * Runs the task on the handler's thread, the main one.
	 */
	public static void runInHandlerThread(Runnable r) {
		post(r);
	}

	public static void removeFromSuperView(View v) {
		if (v != null) {
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(v);
		}
	}

	/**
	 * Finds a view by the name of its id; null when the name is unknown.
	 */
	public static View find(View layout, String idName) {
		int id = RR.viewID(idName);
		return id == 0 ? null : layout.findViewById(id);
	}

	/**
	 * May be called from any thread; the toast is shown on the main one.
	 */
	public static void showToast(final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Papaya.getApplicationContext(), text, duration).show();
			}
		});
	}
}
