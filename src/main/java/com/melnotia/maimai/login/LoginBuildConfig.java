/*
 * Compile-time build constants for the login module: a release build, debug off, version code 1
 * named "1.0", with an empty flavor.
 */
package com.melnotia.maimai.login;

public final class LoginBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.melnotia.maimai.login";
    @Deprecated
    public static final String APPLICATION_ID = "com.melnotia.maimai.login";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
