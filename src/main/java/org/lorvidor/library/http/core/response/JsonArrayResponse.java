/*
 * Parses a JSON array body straight into a list of the element class, bypassing the single-object
 * path of the parent.
 */
package org.lorvidor.library.http.core.response;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;

public class JsonArrayResponse<T> extends AbstractJsonResponse<T, List<T>> {

    public JsonArrayResponse(Class clazz, Listener<List<T>> listener) {
        this(false, clazz, listener);
    }

    public JsonArrayResponse(boolean isCache, Class<T> clazz, Listener<List<T>> listener) {
        super(isCache, clazz, listener);
    }


    @Override
    protected List<T> parseResponse(T o) {
        return null;
    }

    /**
     * Overriding parseData means parseResponse is not reached through this path; fastjson builds
     * each list element as an instance of mClazz.
     */
    @Override
    public List<T> parseData(String data) {
        List<T> result = null;
        String json = data;
        result = JSON.parseArray(json, mClazz);
        return result;
    }
}
