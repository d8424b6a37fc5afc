package com.cydero.android.gamemarket.mmshow;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydero.android.gamemarket.mmshow";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vRealease";
  public static final int VERSION_CODE = 2642;
  public static final String VERSION_NAME = "6.8.2";
  public static final boolean LOG_DEBUG = false;
}
