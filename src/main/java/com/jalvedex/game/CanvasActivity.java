/*
 * Reports each lifecycle step to PPYActivityManager and keeps a static pointer to the live
 * instance. onPause copies the notification, its id and its delay from the engine's request
 * manager into static fields, so the values outlive this activity.
 */
package com.jalvedex.game;

import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;

import com.jalvedex.PPYActivityManager;

/**
 * The game's screen, holding its engine. When it pauses it hands the engine's delayed
 * notification to GameNotificationService through the static fields.
 */
public class CanvasActivity extends Activity {
    public static CanvasActivity instance;
    public static Notification gameNotification;
    public static int gameNotificationId;
    public static int gameNotificationDelay;

    public GameEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        engine = new GameEngine();
        PPYActivityManager.onCreated(this);
    }

    @Override
    protected void onResume() {
        // Marked as front before super.onResume, and cleared as front in onPause before
        // super.onPause.
        PPYActivityManager.onResumed(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        PPYActivityManager.onPaused(this);
        GameHttpRequestManager manager = engine.getHttpRequestManager();
        gameNotification = manager.getNotification();
        gameNotificationId = manager.getNotificationId();
        gameNotificationDelay = manager.getNotificationDealy();
        super.onPause();
    }

    @Override
    public void finish() {
        // Unregisters at once instead of waiting for onDestroy. The later onDestroyed call repeats
        // this and then finds nothing left to remove.
        PPYActivityManager.onFinished(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        PPYActivityManager.onDestroyed(this);
        // A newer instance may already have replaced this one in onCreate, so the pointer is
        // cleared only if it still refers to this one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
