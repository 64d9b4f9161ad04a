/*
 * Compile-time build constants for the sing library: debug off, release build type, the kitolite
 * flavor, and version code 1 named 1.0.
 */
package com.melnotia.maimai.sing;

public final class SingBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melnotia.maimai.sing";
  @Deprecated
  public static final String APPLICATION_ID = "com.melnotia.maimai.sing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kitolite";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
