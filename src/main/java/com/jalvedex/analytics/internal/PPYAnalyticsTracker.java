package com.jalvedex.analytics.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvedex.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues page views and events per account and dispatches them every period and on dispatch().
 * The analytics service is out of reach here: a dispatched hit is written to the log, one line a
 * hit with its account and fields.
 */
public class PPYAnalyticsTracker {
	private static PPYAnalyticsTracker instance;

	private final LinkedHashMap<String, List<String>> hits = new LinkedHashMap<String, List<String>>();
	private Handler handler;
	private Runnable periodicDispatch;

	public static synchronized PPYAnalyticsTracker getInstance() {
		if (instance == null)
			instance = new PPYAnalyticsTracker();
		return instance;
	}

	/**
	 * Dispatches every periodSeconds on the main looper until stop().
	 */
	public synchronized void start(final int periodSeconds, Context context) {
		stop();
		handler = new Handler(Looper.getMainLooper());
		periodicDispatch = new Runnable() {
			@Override
			public void run() {
				dispatch();
				handler.postDelayed(this, periodSeconds * 1000L);
			}
		};
		handler.postDelayed(periodicDispatch, periodSeconds * 1000L);
	}

	public synchronized void stop() {
		if (handler != null)
			handler.removeCallbacks(periodicDispatch);
		handler = null;
	}

	public void trackPageView(String account, String page) {
		queue(account, "pageview page=" + page);
	}

	public void trackEvent(String account, String category, String action, String label, int value) {
		queue(account, "event category=" + category + " action=" + action + " label=" + label + " value=" + value);
	}

	private synchronized void queue(String account, String hit) {
		List<String> list = hits.get(account);
		if (list == null) {
			list = new ArrayList<String>();
			hits.put(account, list);
		}
		list.add(hit);
	}

	/**
	 * Hands the queued hits to the service and empties the queue.
	 */
	public synchronized void dispatch() {
		for (Map.Entry<String, List<String>> e : hits.entrySet()) {
			for (String hit : e.getValue())
				LogUtils.i("analytics hit account=%s %s", e.getKey(), hit);
		}
		hits.clear();
	}
}
