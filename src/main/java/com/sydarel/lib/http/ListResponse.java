/*
 * Handles a response body that holds a JSON array. It caches the raw text under the hash of the
 * key, maps each array element to the target class with Gson, and reports the outcome to the
 * listener.
 */
package com.sydarel.lib.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResponse<T> extends Response {

    public ListResponse(Class clazz, final Listener listener) {
        super(clazz, listener);
    }

    public ListResponse(Class clazz, final Listener listener, String key) {
        super(clazz, listener, key);
    }

    @Override
    public void success(String json) {
        // Cache response
        if (!TextUtils.isEmpty(key)) {
            CacheFile.save(key.hashCode(), json);
        }

        List<T> items = new ArrayList<T>();

        try {
            // A body that is not a JSON array, or an element that is not an object, ends in the
            // JSONException branch and is reported as an error.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                items.add((T) mGson.fromJson(object.toString(), mClazz));
            }

            // Only the first mapped element reaches onResponse. An empty array such as "[]" is
            // reported as an error instead.
            if (items != null && items.size() > 0) {
                mListener.onResponse(items.get(0));
            } else {
                mListener.onError("服务器忙");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mListener.onError("服务器忙");
        }
    }
}
