/*
 * Base class for an HTTP backend: subclasses implement get, post and upload, and report each
 * finished call to the Callback returned by getCallback. That callback posts results to the main
 * thread. For responses marked as cached, it stores successful bodies by url, and on error it
 * replays the last stored body as a success instead of reporting the error.
 */
package org.lorvidor.library.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.lorvidor.library.http.core.cache.StringCache;

public abstract class Request {

    protected static final int DEFAULT_NULL_KEY = -1;
    private final Callback mCallback;

    public Request(Context ctx) {
        this(new StringCache(ctx));
    }

    public Request(Cache cache) {
        mCallback = new MlCallback(cache);
    }

    public Callback getCallback() {
        return mCallback;
    }

    /**
     * Subclasses get a context only through the cache they were given, so this is whatever that
     * cache reports.
     */
    protected Context getContext() {
        return mCallback.getCache().getContext();
    }

    public abstract void doGet(Params params, Response response);

    public abstract void doPost(Params params, Response response);

    public abstract void uploadFile(Params params, Response response);

    /**
     * 从缓存中获取
     * 网络中获取
     */
    private class MlCallback implements Callback {

        private final Cache mCache;
        private final Handler mHandler;

        private MlCallback(Cache cache) {
            // Results are posted to a main-looper handler, so Response methods run on the UI
            // thread whatever thread the backend reports from.
            this(cache, new Handler(Looper.getMainLooper()));
        }

        private MlCallback(Cache cache, Handler handler) {
            mCache = cache;
            mHandler = handler;
        }

        @Override
        public Cache getCache() {
            return mCache;
        }

        private String saveCache(String url, String json) {
            return mCache.put(mCache.toKey(url), json);
        }

        private String getCache(String url) {
            return mCache.get(mCache.toKey(url));
        }

        @Override
        public void onResponse(final Response response, String url, final String json) {
            // success is queued before the cache write, so it runs on the main thread while the
            // save continues on the calling thread.
            mHandler.post(() -> response.success(json));
            if (response.isCache()) {
                // setCache first receives the new body and then whatever put returns; for
                // StringCache that is the previously cached value, the body itself when it is
                // empty or unchanged, or null on a first store.
                response.setCache(json);
                response.setCache(saveCache(url, json));
            }
        }

        @Override
        public void onError(final Response response, String url, final int code, final String message) {
            Logcat.debug("onError code:" + code + " message:" + message);
            if (response.isCache()) {
                // With caching on, an error is delivered through success carrying the stored body,
                // even when nothing was stored and json is null; the error code is only logged.
                final String json = getCache(url);
                response.setCache(json);
                mHandler.post(() -> response.success(json));
            } else {
                mHandler.post(() -> response.error(code, message));
            }
        }
    }
}
