package com.jalvedex.web;

import android.content.Context;
import android.webkit.WebView;

import com.jalvedex.base.PapayaConfig;

import java.util.ArrayList;

/**
 * Hands out the WebViews that pages show in and keeps them, reusable by default
 * (PapayaConfig.DEFAULT_WEBVIEW_REUSABLE), until clear() destroys them.
 */
public class WebViewManager {
  private static final WebViewManager instance = new WebViewManager();

  private final ArrayList<WebView> webViews = new ArrayList<WebView>();

  public static WebViewManager getInstance() {
    return instance;
  }

  public synchronized WebView getWebView(Context context) {
    WebView webView = new WebView(context);
    webView.getSettings().setJavaScriptEnabled(true);
    if (PapayaConfig.DEFAULT_WEBVIEW_REUSABLE)
      webViews.add(webView);
    return webView;
  }

  public synchronized void clear() {
    for (WebView webView : webViews)
      webView.destroy();
    webViews.clear();
  }
}
