package com.cytatro.android.uscarhire;

/**
 * Automatic Build Config Class
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytatro.android.uscarhire";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210120198;
  public static final String VERSION_NAME = "7.1.3";
}
