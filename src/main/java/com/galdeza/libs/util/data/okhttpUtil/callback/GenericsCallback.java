package com.galdeza.libs.util.data.okhttpUtil.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Response;

/**
 * Parses the JSON body into the type the subclass gives as T (e.g.
 * {@code new GenericsCallback<UserData>() {...}}); for String, or when T can't be found, the body
 * text itself.
 */
public abstract class GenericsCallback<T> extends Callback<T> {
    private static final Gson GSON = new Gson();

    @Override
    @SuppressWarnings("unchecked")
    public T parseNetworkResponse(Response response) throws Exception {
        String body = response.body().string();
        Type type = entityType();
        if (type == null || type == String.class) {
            return (T) body;
        }
        return GSON.fromJson(body, type);
    }

    /** The first concrete type argument met going up from the subclass. */
    private Type entityType() {
        for (Class<?> c = getClass(); c != GenericsCallback.class && c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (!(argument instanceof TypeVariable)) {
                    return argument;
                }
            }
        }
        return null;
    }
}
