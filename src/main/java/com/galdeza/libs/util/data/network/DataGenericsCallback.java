package com.galdeza.libs.util.data.network;

import com.galdeza.libs.util.data.okhttpUtil.callback.GenericsCallback;

/**
 * A request callback that hands its result on to a library Callback; cancel() drops that
 * Callback, and subclasses deliver nothing once it is gone.
 */
public abstract class DataGenericsCallback<T> extends GenericsCallback<T> {
    protected Callback callback;

    public DataGenericsCallback(Callback callback) {
        this.callback = callback;
    }

    public void cancel() {
        callback = null;
    }
}
