/*
 * Stand-in for the Vuforia AR engine (com.vuforia), which can't be had here: the engine's life
 * cycle. Initialisation succeeds once the activity is given; the device's surfaces are opaque.
 */
package com.vuforia;

import android.app.Activity;

public class Vuforia {
    public static final int GL_20 = 1;
    public static final int INIT_ERROR = -1;
    private static Activity activity;
    private static boolean initialized;

    public static void setInitParameters(Activity activity, int flags) {
        Vuforia.activity = activity;
    }

    /** Progress in percent: 100 when done, INIT_ERROR without setInitParameters. */
    public static int init() {
        initialized = activity != null;
        return initialized ? 100 : INIT_ERROR;
    }

    public static boolean requiresAlpha() {
        return false;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void deinit() {
        initialized = false;
        activity = null;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
