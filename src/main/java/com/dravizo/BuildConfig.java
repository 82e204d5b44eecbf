package com.dravizo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oohlalamobiledsu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_com_oohlalamobiledsu";
  public static final int VERSION_CODE = 797;
  public static final String VERSION_NAME = "5.58.0_8788";
}
