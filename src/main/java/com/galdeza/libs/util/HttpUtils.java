package com.galdeza.libs.util;

import com.galdeza.libs.util.data.okhttpUtil.OkHttpUtils;
import com.galdeza.libs.util.data.okhttpUtil.callback.GenericsCallback;

import java.util.Map;

/**
 * Asynchronous form requests of the galdeza libraries; the result is parsed into the callback's
 * type and delivered on the main thread (see OkHttpUtils, which also applies the server setting).
 */
public class HttpUtils {
    public static <T> void doPostAsyn(String url, Map<String, String> params, GenericsCallback<T> callback) {
        OkHttpUtils.post().url(url).params(params).build().execute(callback);
    }

    public static <T> void doGetAsyn(String url, Map<String, String> params, GenericsCallback<T> callback) {
        OkHttpUtils.get().url(url).params(params).build().execute(callback);
    }

    /**
     * Asks a play-scheduling address for a URL (GET). With redirect the answer is a redirect to the
     * URL, which is not followed (the stream may not be HTTP) and its Location is the result;
     * otherwise the answer's text is the URL.
     */
    public static void getUrlAsyn(String url, boolean redirect, Map<String, String> params, GenericsCallback<String> callback) {
        OkHttpUtils.get().url(url).params(params).followRedirects(!redirect).build().execute(callback);
    }
}
