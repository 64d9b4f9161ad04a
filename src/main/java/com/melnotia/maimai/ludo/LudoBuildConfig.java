/*
 * Fixed constants for the ludo module's release build of the kitolite flavor: debug off, the
 * application id, version code 1 and version name 1.0.
 */
package com.melnotia.maimai.ludo;

public final class LudoBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnotia.maimai.ludo";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.melnotia.maimai.ludo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kitolite";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
