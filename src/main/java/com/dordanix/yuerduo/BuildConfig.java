package com.dordanix.yuerduo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");

    // Field from build type: release
    public static final String BUILD_TYPE = "release";

    public static final String APPLICATION_ID = "com.dordanix.yuerduo";
    public static final String FLAVOR = "master";
    public static final int VERSION_CODE = 332;
    public static final String VERSION_NAME = "3.3.2";
    public static final String ServerHost = "http://www.server.example";
}
