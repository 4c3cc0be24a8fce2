/*
 * Keeps one process-wide Facebook client and async runner in static fields, and routes login,
 * logout and session queries through them. initialize must run first: before it, login does
 * nothing, isSessionValid returns false, the token and app id getters return null, and logout's
 * session check throws and is only logged. Login either finishes at once with a restored valid
 * session, or opens the authorize dialog and saves the session on success. Both paths close the
 * login activity and log the app session in. login, logout and the three getters that catch catch
 * their exceptions and log them instead of throwing.
 */
package com.jalvedex.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.jalvedex.PPYActivityManager;
import com.jalvedex.Papaya;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;

import edu.umd.cs.findbugs.annotations.CheckForNull;
import edu.umd.cs.findbugs.annotations.NonNull;

public class FacebookWrapper {
    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    private static Facebook facebook = null;
    private static AsyncFacebookRunner runner = null;

    private FacebookWrapper() {
    }

    public static void initialize(@NonNull Context context) {
        facebook = new Facebook(APP_ID);
        // Any saved session is restored into the new client before the runner wraps it, so
        // isSessionValid can already be true right after initialize.
        SessionStore.restore(facebook, context);
        runner = new AsyncFacebookRunner(facebook);
    }

    public static void login(@CheckForNull Activity activity) {
        try {
            if (activity != null && facebook != null) {
                // With a valid session no dialog is shown; the login activity is closed and the
                // app session is logged in directly.
                if (facebook.isSessionValid()) {
                    LogUtils.e("Facebook had logined already");
                    PPYActivityManager.finishLoginActivity();
                    Papaya.getSession().login();
                    return;
                }

                // The listener's callbacks run after authorize returns, so an exception thrown
                // inside them is not caught by this try block.
                facebook.authorize(activity, new String[] {}, new Facebook.DialogListener() {
                    public void onComplete(Bundle values) {
                        // The session is saved before the app session logs in, so a later
                        // initialize can restore it and skip the dialog.
                        SessionStore.save(facebook, Papaya.getApplicationContext());
                        PPYActivityManager.finishLoginActivity();
                        Papaya.getSession().login();
                    }

                    public void onFacebookError(FacebookError e) {
                        onError("" + e);
                    }

                    public void onError(DialogError e) {
                        onError("" + e);
                    }

                    // Cancelling shows no toast and leaves the login activity open.
                    public void onCancel() {
                    }

                    private void onError(String e) {
                        ViewUtils.showToast(Papaya.getString("toast_failed_facebook_connect"), Toast.LENGTH_SHORT);
                        LogUtils.w("Failed to connect fb: " + e);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e(e, "Failed in FacebookWrapper.login");
        }
    }

    public static void logout() {
        try {
            if (facebook.isSessionValid()) {
                // The remote logout runs asynchronously and its response is ignored. The local
                // store is cleared in a separate try, so it is cleared even when this step throws.
                runner.logout(Papaya.getApplicationContext(), new BaseRequestListener() {
                    public void onComplete(String response, Object state) {
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e(e, "Failed in fb logout");
        }
        try {
            SessionStore.clear(Papaya.getApplicationContext());
        } catch (Exception e) {
            LogUtils.e(e, "Failed to clear sessionstore");
        }
    }

    public static boolean isSessionValid() {
        boolean result = false;
        try {
            if (facebook != null) {
                result = facebook.isSessionValid();
            }
        } catch (Exception e) {
            LogUtils.e(e, "Failed in isSessionValid");
        }
        return result;
    }

    @CheckForNull
    public static String getAccessToken() {
        String result = null;
        try {
            if (facebook != null) {
                result = facebook.getAccessToken();
            }
        } catch (Exception e) {
            LogUtils.e(e, "Failed in getAccessToken");
        }
        return result;
    }

    @CheckForNull
    public static String getAppId() {
        String result = null;
        try {
            if (facebook != null) {
                result = facebook.getAppId();
            }
        } catch (Exception e) {
            LogUtils.e(e, "Failed in getAppId");
        }
        return result;
    }

    public static Facebook getFacebookInstance() {
        return facebook;
    }

}
