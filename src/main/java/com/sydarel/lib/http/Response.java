/*
 * Pairs a listener with a target class so that a raw response body can be cached and turned into
 * an object. success first saves the body through CacheFile when a key is set. It then parses the
 * body with Gson and calls onResponse, or calls error with the message of a syntax failure.
 */
package com.sydarel.lib.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Response<T> {
    /**
     * Names the cache entry; null or empty turns caching off in success.
     */
    protected String key;

    protected Gson mGson;

    protected Class<T> mClazz;

    protected Listener<T> mListener;

    public Response(Class<T> clazz, final Listener<T> listener) {
        mClazz = clazz;
        mListener = listener;
        mGson = new Gson();
    }

    public Response(Class<T> clazz, final Listener<T> listener, String key) {
        mClazz = clazz;
        mListener = listener;
        this.key = key;
        mGson = new Gson();
    }

    public void error(String error) {
        mListener.onError(error);
    }

    public Class getClazz() {
        return mClazz;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Caching comes before parsing, so a body that fails to parse is still stored under the key's
     * hash.
     */
    public void success(String json) {

        // Cache response
        if (!TextUtils.isEmpty(key)) {
            CacheFile.save(key.hashCode(), json);
        }

        try {
            mListener.onResponse(mGson.fromJson(json, mClazz));
        } catch (JsonSyntaxException e) {
            error(e.getMessage());
        }
    }

    public interface Listener<T> {
        void onResponse(T response);

        void onError(String error);
    }
}
