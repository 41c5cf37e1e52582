package com.obbenex.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obbenex.base.mini";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mini";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from product flavor: mini
  public static final String PKG_TYPE = "mini";
  public static final String BASE_URL = "https://login.sample-game.example/";
  public static final String CDN_URL = "https://cdn.sample-game.example/dkm/";
  public static final boolean ENABLE_DEBUG = false;
  public static final int CURRENT_RES_VERSION = 3;
}
