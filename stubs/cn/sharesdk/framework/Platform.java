/*
 * Stand-in for ShareSDK (cn.sharesdk), the third-party sign-in and share service, which this build
 * does not have. A platform holds no account, and asking it for the user's profile reports to the
 * listener, on the main thread, that the sign-in cannot be done.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    /** The action code ShareSDK reports for a user-profile request. */
    static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    /** True only while an account with a token is held; never the case here. */
    public boolean isAuthValid() {
        return db.hasToken();
    }

    /** disabled true asks for the web sign-in instead of the platform's own app. */
    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Requests the profile of account (null for the user who signs in now). The service is not in
     * this build, so the listener is told through onError, posted to the main thread as the
     * callers update their views from it.
     */
    public void showUser(String account) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        final Throwable error = new UnsupportedOperationException(
                name + " sign-in is not available in this build"
                        + (ssoDisabled ? " (web sign-in)" : ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, ACTION_USER_INFOR, error);
            }
        });
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the account held for this platform. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }
}
