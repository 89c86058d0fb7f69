/*
 * Static debug switch and printer: debug() writes to standard output only while the flag is on.
 * The flag starts true until setDebug changes it, which MlHttp.initialize does from its config.
 */
package org.lorvidor.library.http.core;

public class Logcat {

    private static final boolean DEFAULT_DEBUG = true;

    private static boolean mDebug = DEFAULT_DEBUG;

    public static boolean isDebug() {
        return mDebug;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public static void debug(String msg) {
        if (mDebug) {
            System.out.println(msg);
        }
    }

}
