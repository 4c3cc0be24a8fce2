/*
 * Fetches one URL on a thread of its own, sending postData as a form body when it is set. A 200
 * reply's whole body is buffered into data. run reports to the delegate at most once, calling
 * connectionFinished when data was read. Otherwise it calls connectionFailed with the status, or
 * -1 when no status came back. cancel only stops that report, not the request, and the delegate is
 * called on the worker thread.
 */
package com.jalvedex.web;

import com.jalvedex.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET, or POST when it has a body, run off the main thread. The delegate hears of the
 * reply unless the connection was cancelled first.
 */
public class UrlConnection implements Runnable {
  public interface Delegate {
    void connectionFinished(UrlConnection conn);

    void connectionFailed(UrlConnection conn, int statusCode);
  }

  /**
   * Thirty seconds, applied both to connecting and to each read.
   */
  private static final int TIMEOUT = 30000;

  private final Object request;
  private final URL url;
  private final byte[] postData;
  private Delegate delegate;
  private byte[] data;
  /**
   * Volatile because cancel is called from another thread than the one run works on.
   */
  private volatile boolean cancelled = false;

  /**
   * @param postData the body of a POST; null for a GET
   */
  public UrlConnection(Object request, URL url, byte[] postData) {
    this.request = request;
    this.url = url;
    this.postData = postData;
  }

  public Object getRequest() {
    return request;
  }

  public byte[] getData() {
    return data;
  }

  public void setDelegate(Delegate delegate) {
    this.delegate = delegate;
  }

  public void start() {
    new Thread(this, "UrlConnection").start();
  }

  public void cancel() {
    cancelled = true;
  }

  @Override
  public void run() {
    // Stays -1 when an exception comes before a response code, for example when the host can't be
    // reached.
    int status = -1;
    try {
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      if (postData != null) {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        os.write(postData);
        os.close();
      }
      status = conn.getResponseCode();
      // Any status but 200, even another 2xx, leaves data null and so ends in connectionFailed
      // with that status.
      if (status == HttpURLConnection.HTTP_OK) {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
          out.write(buffer, 0, n);
        in.close();
        data = out.toByteArray();
      }
      conn.disconnect();
    } catch (Exception e) {
      LogUtils.w("Failed to load %s: %s", url, e);
    }
    // Only this one check looks at cancelled. A cancel that comes after it still lets the delegate
    // be called.
    if (cancelled || delegate == null)
      return;
    if (data != null)
      delegate.connectionFinished(this);
    else
      delegate.connectionFailed(this, status);
  }
}
