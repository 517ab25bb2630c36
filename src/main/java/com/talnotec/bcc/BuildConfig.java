package com.talnotec.bcc;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talnotec.bcc";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "2.2.1";
}
