package com.jalvedex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when notifications are enabled, at start and after quit.
 */
public class NotifyingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing to poll for yet; the service only keeps the process known to the system.
		return START_NOT_STICKY;
	}
}
