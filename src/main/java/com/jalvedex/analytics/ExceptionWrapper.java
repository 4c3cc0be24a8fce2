package com.jalvedex.analytics;

import com.jalvedex.utils.LogUtils;

/**
 * Logs every uncaught exception, then hands it on to the handler that was there before.
 */
public class ExceptionWrapper implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	private ExceptionWrapper(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	/**
	 * A second call keeps the handler already registered, so a crash is logged once.
	 */
	public static void register() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ExceptionWrapper))
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionWrapper(current));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.e(ex, "Uncaught exception in thread " + thread.getName());
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}
}
