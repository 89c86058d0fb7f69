/*
 * Two-level Cache: a concurrent in-memory map sits in front of SharedPreferencesCache. get checks
 * memory first and copies a hit from the store back into memory; put skips empty or unchanged
 * bodies and otherwise writes both the store and the map. Keys are url hash codes.
 */
package org.lorvidor.library.http.core.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.lorvidor.library.http.core.Cache;

// 你想存哪里就哪里，需要什么就继承Cache接口，只需要把String存入指定容器就OK，比如保存到SharePreference 或 DB
public class StringCache implements Cache {

    /**
     * Static, so each new StringCache replaces the store that every instance uses, while each
     * instance keeps its own memory map.
     */
    private static SharedPreferencesCache mCacheFile;
    private final ConcurrentMap<Integer, String> mCache;
    private Context mCtx;

    public StringCache(Context ctx) {
        mCache = new ConcurrentHashMap<>();
        mCtx = ctx;
        mCacheFile = new SharedPreferencesCache(ctx);
    }

    @Override
    public Context getContext() {
        return mCtx;
    }

    @Override
    public String put(Integer key, String json) {
        if (key == null || TextUtils.isEmpty(json)) {
            return json;
        }

        // Comparing through get means an unchanged body is not rewritten, and a first lookup may
        // load the stored copy into memory.
        String oldJson = get(key);
        if (!TextUtils.isEmpty(oldJson) && oldJson.equals(json)) {
            return json;
        }

        putToFile(key, json);
        // Returns the previous in-memory value, which is null only when neither layer held the
        // key.
        return mCache.put(key, json);
    }

    @Override
    public String get(Integer key) {
        if (key == null) {
            return null;
        }
        // An empty in-memory string counts as a miss and falls through to the store.
        String json = mCache.get(key);
        if (!TextUtils.isEmpty(json)) {
            return json;
        }

        json = getFromFile(key);
        if (!TextUtils.isEmpty(json)) {
            mCache.put(key, json);
        }
        return json;
    }

    @Override
    public long getSize() {
        if (mCacheFile == null) {
            return 0;
        }
        return mCacheFile.getSize();
    }

    @Override
    public void clearAll() {
        // Clears the memory layer and the store.
        mCache.clear();
        if (mCacheFile != null) {
            mCacheFile.clearAll();
        }
    }

    @Override
    public Integer toKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The key is String.hashCode, so the url a gives 97; an empty or null url gives a null
        // key, which put and get treat as a no-op.
        return url.hashCode();
    }

    private String getFromFile(Integer key) {
        if (key == null) {
            return null;
        }
        return mCacheFile.getJson(key);
    }

    private void putToFile(Integer key, String json) {
        if (key == null || TextUtils.isEmpty(json)) {
            return;
        }
        mCacheFile.save(key, json);
    }
}
