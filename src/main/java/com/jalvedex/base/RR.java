package com.jalvedex.base;

import android.content.res.Resources;

import com.jalvedex.Papaya;
import com.jalvedex.utils.LogUtils;

/**
 * Resource ids by name, in the application's package. Each lookup gives 0 when the name is
 * unknown or setup has not run.
 */
public class RR {
  private static Resources resources;
  private static String packageName;

  private RR() {
  }

  /**
   * Runs after PapayaConfig.setup has stored the package name.
   */
  public static void setup() {
    resources = Papaya.getApplicationContext().getResources();
    packageName = PapayaConfig.PACKAGE_NAME;
  }

  public static int stringID(String name) {
    return id(name, "string");
  }

  public static int drawableID(String name) {
    return drawableID(name, true);
  }

  public static int drawableID(String name, boolean logIfMissing) {
    int id = id(name, "drawable");
    if (id == 0 && logIfMissing)
      LogUtils.w("No drawable named %s", name);
    return id;
  }

  public static int viewID(String name) {
    return id(name, "id");
  }

  private static int id(String name, String type) {
    return (resources == null || name == null) ? 0 : resources.getIdentifier(name, type, packageName);
  }
}
