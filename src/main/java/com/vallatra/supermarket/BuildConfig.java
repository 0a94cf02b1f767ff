package com.vallatra.supermarket;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vallatra.supermarket";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 40703;
  public static final String VERSION_NAME = "4.7.3";
}
