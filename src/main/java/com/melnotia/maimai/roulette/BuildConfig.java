package com.melnotia.maimai.roulette;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnotia.maimai.roulette";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.melnotia.maimai.roulette";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kitolite";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
