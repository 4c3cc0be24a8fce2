package com.jalvedex.game;

/**
 * The script function to run, with its param, when notification id is tapped.
 */
public class NotificationCallback {
    public int id;
    public ObjNative func;
    public Object param;
}
