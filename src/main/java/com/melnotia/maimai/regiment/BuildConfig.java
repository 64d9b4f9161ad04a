package com.melnotia.maimai.regiment;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.melnotia.maimai.regiment";
  @Deprecated
  public static final String APPLICATION_ID = "com.melnotia.maimai.regiment";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kitolite";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
