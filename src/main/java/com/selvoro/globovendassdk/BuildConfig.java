package com.selvoro.globovendassdk;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.selvoro.globovendassdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tv";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.3.0";
    public static final boolean DEBUG = false;
}
