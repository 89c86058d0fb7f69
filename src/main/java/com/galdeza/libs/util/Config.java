package com.galdeza.libs.util;

import android.content.Context;

/**
 * Settings of the galdeza libraries: the app id every service call sends, the app context, and
 * whether the test hosts are used.
 */
public class Config {
    /** Picks the test hosts; read once when VideoApi and ChatApi load, so set it before. */
    public static boolean debug = false;

    private static String appId;
    private static Context context;

    public static void init(Context context, String appId) {
        Config.context = context.getApplicationContext();
        Config.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static Context getContext() {
        return context;
    }
}
