package com.jalvedex.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import com.jalvedex.PPYActivityManager;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.WebUtils;

import java.net.URL;

/**
 * Shows the page of its "init_url" extra, a page name or an address.
 */
public class WebActivity extends Activity {
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PPYActivityManager.onCreated(this);
    webView = WebViewManager.getInstance().getWebView(this);
    setContentView(webView);
    URL url = WebUtils.createURL(getIntent().getStringExtra("init_url"));
    if (url != null)
      webView.loadUrl(url.toString());
    else
      LogUtils.w("No page to show: %s", getIntent().getStringExtra("init_url"));
  }

  @Override
  protected void onResume() {
    PPYActivityManager.onResumed(this);
    super.onResume();
  }

  @Override
  protected void onPause() {
    PPYActivityManager.onPaused(this);
    super.onPause();
  }

  /**
   * As a tab child it leaves Back to its tab screen.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && isChild())
      return false;
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Its menu is its own: the default would hand a tab child's menu back to the tab screen,
   * which hands it here again.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public void finish() {
    PPYActivityManager.onFinished(this);
    super.finish();
  }

  @Override
  protected void onDestroy() {
    PPYActivityManager.onDestroyed(this);
    super.onDestroy();
  }
}
