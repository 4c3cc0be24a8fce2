package com.jalvedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalvedex.base.EntryActivity;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.web.WebActivity;

import java.util.ArrayList;

/**
 * Keeps the live activities, which report their lifecycle here, and the front one. A tab child
 * of EntryActivity is live but never the front one and no history of its own.
 */
public class PPYActivityManager {
	public static final int DIALOG_QUIT = 9;

	private static final ArrayList<Activity> activities = new ArrayList<Activity>();
	private static final ArrayList<Dialog> overlayDialogs = new ArrayList<Dialog>();
	private static Activity frontActivity;

	private PPYActivityManager() {
	}

	public static synchronized void onCreated(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public static synchronized void onResumed(Activity activity) {
		if (!activity.isChild())
			frontActivity = activity;
	}

	public static synchronized void onPaused(Activity activity) {
		if (frontActivity == activity)
			frontActivity = null;
	}

	public static synchronized void onFinished(Activity activity) {
		activities.remove(activity);
		if (frontActivity == activity)
			frontActivity = null;
	}

	public static void onDestroyed(Activity activity) {
		onFinished(activity);
	}

	/**
	 * Counts the top-level screens only.
	 */
	public static synchronized int historyActivityCount() {
		int count = 0;
		for (Activity a : activities) {
			if (!a.isChild() && !a.isFinishing())
				count++;
		}
		return count;
	}

	public static synchronized Activity findActivity(Class<? extends Activity> cls) {
		for (Activity a : activities) {
			if (cls.isInstance(a))
				return a;
		}
		return null;
	}

	/**
	 * Tab children are finished by their group.
	 */
	public static void finishAllActivities() {
		ArrayList<Activity> copy;
		synchronized (PPYActivityManager.class) {
			copy = new ArrayList<Activity>(activities);
		}
		for (Activity a : copy) {
			if (!a.isChild() && !a.isFinishing())
				a.finish();
		}
	}

	public static synchronized void clear() {
		activities.clear();
		overlayDialogs.clear();
		frontActivity = null;
	}

	/**
	 * Opens the in-app page url in a WebActivity.
	 */
	public static void openPRIALink(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("init_url", url);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Shows the dialog over the front activity. DIALOG_QUIT asks whether to quit; yes quits.
	 */
	public static void showOverlayDialog(int id) {
		Activity front;
		synchronized (PPYActivityManager.class) {
			front = frontActivity;
		}
		if (front == null || id != DIALOG_QUIT) {
			LogUtils.w("Can't show overlay dialog %d", id);
			return;
		}
		Dialog dialog = new AlertDialog.Builder(front)
				.setMessage(Papaya.getString("dialog_quit_message"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Papaya.quit();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		synchronized (PPYActivityManager.class) {
			overlayDialogs.add(dialog);
		}
		dialog.show();
	}

	public static void hideAllOverlayDialogs() {
		ArrayList<Dialog> copy;
		synchronized (PPYActivityManager.class) {
			copy = new ArrayList<Dialog>(overlayDialogs);
			overlayDialogs.clear();
		}
		for (Dialog d : copy) {
			if (d.isShowing())
				d.dismiss();
		}
	}

	/**
	 * Finishes the front activity that asked for the login, unless it is the tab screen.
	 */
	public static void finishLoginActivity() {
		Activity front;
		synchronized (PPYActivityManager.class) {
			front = frontActivity;
		}
		if (front != null && !(front instanceof EntryActivity))
			front.finish();
	}
}
