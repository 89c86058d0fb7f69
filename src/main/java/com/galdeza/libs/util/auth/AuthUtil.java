package com.galdeza.libs.util.auth;

import android.content.Context;

import com.galdeza.libs.util.Config;
import com.galdeza.libs.util.HttpUtils;
import com.galdeza.libs.util.data.network.Callback;
import com.galdeza.libs.util.data.network.DataGenericsCallback;
import com.galdeza.libs.util.model.BaseData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Authorisation of the app at the video platform, which the video requests need: auth() sends the
 * app id (Config) and the app's package name, and the platform answers for how long the app is
 * authorised. One request is pending at a time; a new one or cancel() drops the earlier one.
 * Codes: 6001 authorised, -6001 refused or failed.
 */
public class AuthUtil {

    private static final String authUrl = (Config.debug ? "http://test.open.video-platform.example/openapi/api2"
            : "https://api.video-platform.example/open/api2") + "/app_auth/auth4App";

    private static long validUntil;
    private static DataGenericsCallback<AuthData> authCallback;

    /** Whether the app is authorised now (an earlier auth succeeded and has not run out). */
    public static boolean isValid() {
        return System.currentTimeMillis() < validUntil;
    }

    public static void auth(final Callback callback) {
        cancel();
        Context context = Config.getContext();
        Map<String, String> params = new HashMap<>();
        params.put("appId", Config.getAppId());
        params.put("packageName", context == null ? null : context.getPackageName());
        authCallback = new DataGenericsCallback<AuthData>(callback) {
            @Override
            public void onResponse(AuthData authData, Exception exception) {
                if (super.callback == null) return;
                authCallback = null;
                if (authData != null && "0".equals(authData.getErrorCode())) {
                    validUntil = System.currentTimeMillis() + authData.expiresIn * 1000L;
                    callback.onState(6001, "认证成功", null);
                } else {
                    callback.onState(-6001, "认证失败" + (authData == null ? "" : "_" + authData.getErrorMessage()), null);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (super.callback == null) return;
                authCallback = null;
                callback.onState(-6001, "认证失败", null);
            }
        };
        HttpUtils.doPostAsyn(authUrl, params, authCallback);
    }

    /** Drops the pending auth request: its callback is not told. */
    public static void cancel() {
        if (authCallback != null) {
            authCallback.cancel();
            authCallback = null;
        }
    }

    private static class AuthData extends BaseData {
        private long expiresIn;//有效秒数
    }
}
