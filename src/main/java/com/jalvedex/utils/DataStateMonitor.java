package com.jalvedex.utils;

/**
 * Told when the data it is registered with changes.
 */
public interface DataStateMonitor<T> {
	boolean onDataStateChanged(T data);
}
