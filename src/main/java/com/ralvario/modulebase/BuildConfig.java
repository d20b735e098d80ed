package com.ralvario.modulebase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvario.modulebase";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 134;
  public static final String VERSION_NAME = "1.6.1";
  public static final boolean IS_CHECK_APP_UPDATE = true;
  public static final boolean IS_DEBUG_TYPE = false;
  public static final boolean IS_PRINT_LOG = true;
}
