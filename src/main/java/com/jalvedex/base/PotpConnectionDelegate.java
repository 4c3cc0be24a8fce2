package com.jalvedex.base;

/**
 * Told when the POTP connection opens and when it is lost.
 */
public interface PotpConnectionDelegate {
  void onConnectionEstablished();

  void onConnectionLost();
}
