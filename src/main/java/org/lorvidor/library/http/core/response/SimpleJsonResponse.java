/*
 * Delivers the object parsed from JSON as the result, so the listener receives an instance of the
 * class given to the constructor.
 */
package org.lorvidor.library.http.core.response;

import org.lorvidor.library.http.core.response.base.Listener;

/**
 * Description : 仅将json数据转为对象，不再做其他处理
 */
public class SimpleJsonResponse<T> extends AbstractJsonResponse<T, T> {

    public SimpleJsonResponse(Class clazz, Listener<T> listener) {
        super(clazz, listener);
    }

    public SimpleJsonResponse(boolean isCache, Class<T> clazz, Listener<T> listener) {
        super(isCache, clazz, listener);
    }

    /**
     * Identity hook: the parsed entity is the result.
     */
    @Override
    protected T parseResponse(T t) {
        return t;
    }
}
