package com.jalvedex.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvedex.Papaya;

import java.util.Timer;
import java.util.TimerTask;

public class GameNotificationService extends Service {

	private int notificationId = 0;
	private Timer pendingTimer = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// Takes the pending notification and clears the static field, so a second start without a
		// new one posts nothing.
		final Notification notification = CanvasActivity.gameNotification;
		CanvasActivity.gameNotification = null;
		if (notification != null) {
			notificationId = CanvasActivity.gameNotificationId;
			// A daemon timer does not keep the process alive. One scheduled earlier would post
			// under the new id, so it is cancelled.
			if (pendingTimer != null) pendingTimer.cancel();
			final Timer timer = pendingTimer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					NotificationManager nm = (NotificationManager)Papaya.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	                nm.notify(notificationId, notification);
					timer.cancel();
				}
			}, CanvasActivity.gameNotificationDelay);
		}
	}
	@Override
	public void onDestroy() {
		// A notification still waiting on the timer is not posted after this.
		if (pendingTimer != null) pendingTimer.cancel();
		// notificationId stays 0 unless a notification was scheduled, so nothing is cancelled otherwise.
		if (notificationId != 0) {
			NotificationManager nm = (NotificationManager)Papaya.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId);
		}
	}
}
