package com.jalvedex.web;

/**
 * The bridge between web pages and games over POTP; one a session.
 */
public class PotpWebGameBridge {
  public void clear() {
    // No page or game is bound to the bridge yet.
  }
}
