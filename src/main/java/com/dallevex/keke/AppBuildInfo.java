/*
 * Compile-time constants describing this build: its type, flavor, version code and name, package
 * name, and a debug flag.
 */
package com.dallevex.keke;

/**
 * 构建程序的基本信息
 */
public final class AppBuildInfo {

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "kitolite";
    public static final int VERSION_CODE = 21526;
    public static final String VERSION_NAME = "2.15.26";
    public static final String PACKAGE_NAME = "com.melnotia.kitolite";
    public static final boolean DEBUG = false;

}
