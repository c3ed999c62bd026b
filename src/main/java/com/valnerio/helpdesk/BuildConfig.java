package com.valnerio.helpdesk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.best.android.gongdan";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "best";
    public static final int VERSION_CODE = 87;
    public static final String VERSION_NAME = "2.6.5";
    public static final boolean isCheckUpdate = false;
    public static final boolean isOpenUmeng = false;
    public static final boolean isOpenNBS = true;
    public static final boolean isOpenMultiPush = false;
    public static final boolean isHideSwitchLogin = true;
    public static final boolean isHideRegister = true;
    public static final boolean isHideCopyright = false;
    public static final String splashName = "示例服务平台";
    public static final String CustomizedVersion = "best";
    public static final String BUILD_PROVIDER = "best";
}
