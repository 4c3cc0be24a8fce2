/*
 * Holds process-wide configuration as static fields: fixed build constants, values derived when
 * the class loads (the language code and the default web URL), and values read from the
 * application's manifest metadata by setup. setup must be called with a Context before any
 * manifest-driven field is read; until then those fields keep their initial defaults or null.
 * setup ends by calling RR.setup(), whether or not the manifest reads succeed.
 */
package com.jalvedex.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalvedex.utils.LogUtils;
import com.jalvedex.web.WebConstants;

import java.net.URL;
import java.util.Locale;

public class PapayaConfig {
  public static final String PPY_PREFERENCE       = "ppy_preferences";
  public static final String TAG                  = "papaya";
  public static final boolean DEV_BUILD           = false;
  public static final boolean LOG_LINE_NUMBER     = false;
  public static final int MIN_LOG_LEVEL           = android.util.Log.INFO;

  public static final boolean DEFAULT_WEBVIEW_REUSABLE          = true;
  public static final boolean DEFAULT_WEBVIEW_GLOBAL_REUSABLE   = false;
  public static final int DEFAULT_VERSION         = 144;
  public static final String SUB_VERSION          = "android_143";

  public static final String LANG_EN              = "en";
  public static final String LANG_DE              = "de";
  public static final String LANG_RU              = "ru";
  public static final String LANG_CN              = "cn";
  public static final String LANG_ZH              = "zh";
  public static final String LANG_ZHCN            = "zh_CN";
  /**
   * The static block sets this to LANG_EN, LANG_DE, LANG_RU or LANG_ZHCN.
   */
  public static String LANG;

  public static String PACKAGE_NAME;
  public static int CLIENTTYPE;
  public static String ID_STR;
  public static String INIT_GAME_URL;
  /**
   * Starts at DEFAULT_VERSION; setup replaces it with the manifest "version" value when that value
   * is present.
   */
  public static int VERSION              = DEFAULT_VERSION;

  // config set in AndroidManifest.xml
  public static String SOURCE                 = "market";
  public static int MANIFEST_VERSION_CODE     = 0;
  public static String MANIFEST_VERSION_NAME  = null;
  public static CharSequence APP_LABEL;

  public static final String DEFAULT_HOST         = "sdk-host.example";
  public static final String DEFAULT_WEB_ADDRESS  = "http://" + DEFAULT_HOST + "/";
  public static final boolean ENABLE_LOCAL_PAGE_DB= true;
  public static final String DEFAULT_WEB_HOST     = DEFAULT_WEB_ADDRESS + "a/";
  public static final String DEFAULT_WEB_GAME_RES = DEFAULT_WEB_HOST + "getgameresource?path=";

  // the POTP server, set in AndroidManifest.xml as "potp_host" and "potp_port"
  public static final int DEFAULT_POTP_PORT       = 9527;
  /**
   * Both stay at their defaults unless the manifest supplies "potp_host" and "potp_port".
   */
  public static String POTP_HOST                  = DEFAULT_HOST;
  public static int POTP_PORT                     = DEFAULT_POTP_PORT;

  public static String TAB_GAME_LABEL             = "";
  public static boolean ENABLE_NOTIFICATION       = false;
  public static String MARKET_LINK_FORMAT         = "android";

  public static final boolean ENABLE_WEB_REMOTE_LOG = false;
  public static final boolean ENABLE_WEB_DEBUG    = false;
  public static boolean IN_APP_BILLING            = false;

  // keys using from manifest metadata
  public static String FLURRY_KEY;
  public static String OFFER_KEY;
  public static String TAPJOY_KEY;
  public static String TAPJOY_SECRET;
  
  public static String GA_KEY;
  public static String GA_GAME_KEY;
  public static String PPA_REGISTER;

  public static URL DEFAULT_WEB_URL;
  public static Bundle MANIFEST_METADATA = null;
  
  public static final String FACEBOOK_APPID= "YOUR_FACEBOOK_APP_ID";
  public static String SR_KEY;

  public static final int MODEL = 6;

  // assets folder names
  public static final String ASSETS_WEB = "web-resources";
  public static final String ASSETS_GAME = "game-resources";

  static {
    // The language code is matched by prefix. For example, "de" gives LANG_DE, "ru" gives LANG_RU,
    // "zh" or "cn" gives "zh_CN", and anything else, such as "fr", gives "en".
    String locale = Locale.getDefault().getLanguage();
    LogUtils.i("lang = %s", locale);
    if (locale != null) {
      if (LANG_DE.equals(locale) || locale.startsWith(LANG_DE))
        LANG = LANG_DE;
      else if (LANG_RU.equals(locale) || locale.startsWith(LANG_RU))
        LANG = LANG_RU;
      else if (LANG_CN.equals(locale) || locale.startsWith(LANG_CN) || locale.startsWith(LANG_ZH))
        LANG = LANG_ZHCN;
      else
        LANG = LANG_EN;
    } else {
      LANG = LANG_EN;
    }

    try {
      // The URL constructor throws on a malformed string. In that case the error is only logged
      // and DEFAULT_WEB_URL stays null.
      DEFAULT_WEB_URL = new URL(DEFAULT_WEB_HOST);
    } catch (Exception ex) {
      LogUtils.e("invalid url string for default_web_url: %s", DEFAULT_WEB_HOST);
    }
  }

  public static void setup(Context c) {
    PACKAGE_NAME = c.getPackageName();
    // All reads share one try block, so the first exception stops the rest. Fields already
    // assigned keep their new values, and later fields keep their defaults.
    try {

      PackageInfo packageInfo = c.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
      MANIFEST_VERSION_CODE = packageInfo.versionCode;
      MANIFEST_VERSION_NAME = packageInfo.versionName;
      
      ApplicationInfo ai = c.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
      MANIFEST_METADATA = ai.metaData;
      APP_LABEL = c.getPackageManager().getApplicationLabel(ai);
      ID_STR = MANIFEST_METADATA.getString("idstr");
      WebConstants.CONTENT_WEB_CACHE_PREFIX = "content://" + MANIFEST_METADATA.getString("webcache") + "/cache/";
      INIT_GAME_URL = MANIFEST_METADATA.getString("initurl");
      CLIENTTYPE = MANIFEST_METADATA.getInt("clientType");
      TAB_GAME_LABEL = MANIFEST_METADATA.getString("appname");
      // Integer flags count as on when greater than 0; a missing key reads as 0, which gives
      // false.
      ENABLE_NOTIFICATION = MANIFEST_METADATA.getInt("enable_notification", 0) > 0;
      // Bundle.getString without a default returns null for a missing key, so SOURCE and
      // MARKET_LINK_FORMAT lose their initial values if those keys are absent.
      SOURCE = MANIFEST_METADATA.getString("source");
      MARKET_LINK_FORMAT = MANIFEST_METADATA.getString("market_link_format");
      VERSION = MANIFEST_METADATA.getInt("version", DEFAULT_VERSION);
      IN_APP_BILLING = MANIFEST_METADATA.getInt("enable_in_app_billing", 0) > 0;
      
      FLURRY_KEY = MANIFEST_METADATA.getString("flurry_key");
      GA_KEY = MANIFEST_METADATA.getString("ga_key");
      GA_GAME_KEY = MANIFEST_METADATA.getString("ga_game_key");
      OFFER_KEY = MANIFEST_METADATA.getString("offer_key");
      TAPJOY_KEY = MANIFEST_METADATA.getString("tapjoy_key");
      TAPJOY_SECRET = MANIFEST_METADATA.getString("tapjoy_secret");
      PPA_REGISTER = MANIFEST_METADATA.getString("ppa_register");
      SR_KEY = MANIFEST_METADATA.getString("sr_key");
      // These reads pass defaults, so missing keys keep the host and port at DEFAULT_HOST and
      // DEFAULT_POTP_PORT.
      POTP_HOST = MANIFEST_METADATA.getString("potp_host", DEFAULT_HOST);
      POTP_PORT = MANIFEST_METADATA.getInt("potp_port", DEFAULT_POTP_PORT);
      
      LogUtils.i("lang:%s", LANG);
    } catch(Exception e) {
      LogUtils.e(e, "Failed to getApplicationInfo");
    }
    // This runs after the try block whether or not the manifest reads succeeded.
    RR.setup();
  }

  /**
   * Only static members are used, and the private constructor prevents instances.
   */
  private PapayaConfig() { }
}
