/*
 * Converts a non-empty JSON body into an instance of mClazz with fastjson, then passes that object
 * to a subclass hook that builds the final result type.
 */
package org.lorvidor.library.http.core.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.lorvidor.library.http.core.response.base.AbstractResponse;
import org.lorvidor.library.http.core.response.base.Listener;

public abstract class AbstractJsonResponse<N, T> extends AbstractResponse<T> {

    protected Class<N> mClazz;

    public AbstractJsonResponse(Class<N> clazz, Listener<T> listener) {
        super(listener);
        mClazz = clazz;
    }


    public AbstractJsonResponse(boolean isCache, Class<N> clazz, Listener<T> listener) {
        super(isCache, listener);
        mClazz = clazz;
    }

    @Override
    public T parseData(String data) throws Exception {

        N entity = null;
        // An empty or null body returns null, which success in the base class reports as the NULL
        // error; parse exceptions propagate there and become the PARSE error.
        if (!TextUtils.isEmpty(data)) {
            entity = JSON.parseObject(data, mClazz);
        } else {
            return null;
        }

        return parseResponse(entity);
    }

    protected abstract T parseResponse(N entity) throws Exception;
}
