/*
 * Stand-in for ShareSDK (cn.sharesdk), the third-party sign-in and share service, which this build
 * does not have: the account record a platform keeps after a sign-in. No sign-in can succeed here,
 * so it stays empty.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private static final String KEY_USER_ID = "userID";
    private static final String KEY_TOKEN = "token";

    private final HashMap<String, String> values = new HashMap<>();

    PlatformDb() {
    }

    /** The platform's id for the signed-in user, or null when no account is held. */
    public String getUserId() {
        return values.get(KEY_USER_ID);
    }

    boolean hasToken() {
        String token = values.get(KEY_TOKEN);
        return token != null && token.length() > 0;
    }

    void clear() {
        values.clear();
    }
}
