package com.zenvovio.keenasr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zenvovio.keenasr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fat";
  public static final String BUILD_TIME = "29020124";
  public static final String VERSION_NAME = "2.0.2";
  public static final String GIT_HASH = "95ff0f915fd51e7edc6d59369e46406d9d3781d4";
}
