package com.jalvedex.web;

public class WebConstants {
  /**
   * Set by PapayaConfig.setup from the "webcache" metadata.
   */
  public static String CONTENT_WEB_CACHE_PREFIX;

  private WebConstants() {
  }
}
