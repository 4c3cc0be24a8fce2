/*
 * Runs when a game notification is tapped: it clears that notification by id, asks to stop itself,
 * and brings the app forward. When a CanvasActivity is open, it relaunches the entry activity,
 * pops the engine's callback for the id and calls it with (id, param). Otherwise it opens the home
 * link if an EntryActivity exists, or starts the app from its launcher entry.
 */
package com.jalvedex.game;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.utils.LogUtils;

public class ResumeGameService extends Service {
    /**
     * Extra key holding the notification id; GameHttpRequestManager puts it into the intents it
     * builds.
     */
    public static final String EXTRA_NAME = "notification_id";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);

        Bundle extra = intent.getExtras();
        // The id defaults to 0 when the extra, or every extra, is missing.
        int id = extra != null ? extra.getInt(EXTRA_NAME, 0) : 0;

        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
        } catch (Exception e) {
            LogUtils.w("Failed in clearNotification:" + e);
        }

        // stopSelf only requests the stop, so the rest of onStart still runs to the end.
        stopSelf();

        CanvasActivity activity = (CanvasActivity) PPYActivityManager.findActivity(CanvasActivity.class);
        if (activity != null) {
            Intent appIntent = new Intent(Papaya.getApplicationContext(), EntryActivity.class);
            appIntent.setAction(Intent.ACTION_MAIN);
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is required because the start comes from the application context rather
            // than from an activity.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Papaya.getApplicationContext().startActivity(appIntent);
            if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
                // A notification posted without a callback, or already handled, pops null, and
                // nothing is called.
                NotificationCallback nc = CanvasActivity.instance.engine.popNotification(id);
                if (nc != null && nc.func != null) {
                    CanvasActivity.instance.engine.callfunc(nc.func, new Object[] { nc.id, nc.param });
                }
            }
        } else {
            // jump to home
            if (PPYActivityManager.findActivity(EntryActivity.class) != null) {
                PPYActivityManager.openPRIALink(Papaya.getApplicationContext(), "static_home");
            } else {
                Intent appIntent = new Intent(Papaya.getApplicationContext(), EntryActivity.class);
                appIntent.setAction(Intent.ACTION_MAIN);
                appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Papaya.getApplicationContext().startActivity(appIntent);
            }
        }
    }
}
