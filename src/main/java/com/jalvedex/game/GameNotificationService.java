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

	private int _nid = 0;
	private Timer _timer = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// Takes the pending notification and clears the static field, so a second start without a
		// new one posts nothing.
		final Notification _n = CanvasActivity.gameNotification;
		CanvasActivity.gameNotification = null;
		if (_n != null) {
			_nid = CanvasActivity.gameNotificationId;
			// A daemon timer does not keep the process alive. One scheduled earlier would post
			// under the new id, so it is cancelled.
			if (_timer != null) _timer.cancel();
			final Timer timer = _timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					NotificationManager _nm = (NotificationManager)Papaya.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	                _nm.notify(_nid,_n);
					timer.cancel();
				}
			}, CanvasActivity.gameNotificationDelay);
		}
	}
	@Override
	public void onDestroy() {
		// A notification still waiting on the timer is not posted after this.
		if (_timer != null) _timer.cancel();
		// _nid stays 0 unless a notification was scheduled, so nothing is cancelled otherwise.
		if (_nid != 0) {
			NotificationManager _nm = (NotificationManager)Papaya.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            _nm.cancel(_nid);
		}
	}
}
