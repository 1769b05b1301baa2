/*
 * Compile-time constants for the app: identifiers and keys for sharing, statistics, push, WeChat,
 * ads, signing, merchant and server access, plus build and version values.
 */
package com.zm.libSettings;

public final class AppConfig {

    public static final String APP_CODE = "cddq";
    public static final String SHARE_TOKEN = "YOUR_SHARE_TOKEN";
    public static final String STAT_KEY = "YOUR_STAT_KEY";
    public static final String PUSH_KEY = "YOUR_PUSH_KEY";
    public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    public static final String PACKAGE_NAME = "com.zm.libSettings";
    public static final String APP_PREFIX = "app_cddq";

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final String AD_APP_ID = "YOUR_AD_APP_ID";

    public static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    public static final String PARTNER_PACKAGE = "com.mx.obrilio";

    public static final String SIGN_SALT = "YOUR_SIGN_SALT";

    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";

    public static final String SERVER_KEY = "YOUR_SERVER_KEY";
    public static final String SERVER_TOKEN = "YOUR_SERVER_TOKEN";
    public static final String CLIENT_KEY = "YOUR_CLIENT_KEY";

    public static final String EXTRA_A = "";
    public static final String EXTRA_B = "";

    public static final String SIGN_KEY_HEX = "YOUR_SIGN_KEY_HEX";

    /**
     * These static final constants are inlined into the classes that use them at compile time.
     * Changing a value means recompiling those classes too. VERSION_CODE and BUILD_CODE hold the
     * same number, but as strings.
     */
    public static final String VERSION_CODE = "46";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.8.5";
    public static final String BUILD_CODE = "46";
    public static final String SDK_VERSION = "1.7.2";
    public static final String UI_VERSION = "1.0.1";
    public static final String ENGINE_VERSION = "3.0.1";
    /**
     * As a constant false, code guarded only by this flag can be left out by the compiler.
     */
    public static final boolean DEBUG_MODE = false;
}
