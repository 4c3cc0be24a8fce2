package com.jalvedex.base;

import android.content.SharedPreferences;

import com.jalvedex.Papaya;
import com.jalvedex.analytics.PPYEventHandler;
import com.jalvedex.facebook.FacebookWrapper;

/**
 * The signed-in user of the POTP link. The user id is kept in the PPY_PREFERENCE preferences
 * between runs.
 */
public class Session {
  public static final int CMD_LOGIN = 1;
  private static final String KEY_USER_ID = "user_id";

  private int userID = 0;

  private SharedPreferences preferences() {
    return Papaya.getApplicationContext().getSharedPreferences(PapayaConfig.PPY_PREFERENCE, 0);
  }

  public void initialize() {
    userID = preferences().getInt(KEY_USER_ID, 0);
  }

  public int getUserID() {
    return userID;
  }

  /**
   * Sends the login packet with the Facebook access token.
   */
  public void login() {
    Papaya.send(CMD_LOGIN, FacebookWrapper.getAccessToken());
  }

  public void quit() {
    preferences().edit().putInt(KEY_USER_ID, userID).commit();
    PPYEventHandler.onEvent("sessionquit", null);
  }
}
