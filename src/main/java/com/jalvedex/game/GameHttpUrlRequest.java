package com.jalvedex.game;

import com.jalvedex.web.UrlConnection;

import java.net.URL;

/**
 * A game's HTTP GET. With json set, the reply is handed to func as script objects, else as bytes.
 */
public class GameHttpUrlRequest {
    public int id;
    public URL url;
    public boolean json;
    public ObjNative func;
    public Object param;
    public int timeOutId;
    public Object timeOutParam;

    private UrlConnection.Delegate delegate;
    private UrlConnection connection;

    public GameHttpUrlRequest(int id, URL url, boolean freeScript, ObjNative func) {
        this(id, url, freeScript, func, 0, null);
    }

    public GameHttpUrlRequest(int id, URL url, boolean freeScript, ObjNative func, int timeOutId, Object timeOutParam) {
        this.id = id;
        this.url = url;
        this.json = freeScript;
        this.func = func;
        this.timeOutId = timeOutId;
        this.timeOutParam = timeOutParam;
    }

    public void setDelegate(UrlConnection.Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The body to post; null makes it a GET.
     */
    protected byte[] getPostData() {
        return null;
    }

    /**
     * @param synchronous run the request on this thread instead of its own
     */
    public void start(boolean synchronous) {
        connection = new UrlConnection(this, url, getPostData());
        connection.setDelegate(delegate);
        if (synchronous)
            connection.run();
        else
            connection.start();
    }

    public void cancel() {
        if (connection != null)
            connection.cancel();
    }
}
