package com.galdeza.libs.util.data.okhttpUtil.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of an OkHttpUtils request. parseNetworkResponse runs on the request thread;
 * onResponse and onError run on the main thread. A request that fails, or whose HTTP status is
 * not 2xx, goes to onError; a body that can't be parsed goes to onResponse as null with the
 * exception.
 */
public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response, Exception e);
}
