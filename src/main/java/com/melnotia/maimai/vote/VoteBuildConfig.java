package com.melnotia.maimai.vote;

/**
 * These compile-time constants are inlined into callers, so changing one needs those callers
 * recompiled.
 */
public final class VoteBuildConfig {
  public static final boolean DEBUG = false;
  /**
   * @deprecated 
   * APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.melnotia.maimai.vote";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kitolite";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.melnotia.maimai.vote";
}
