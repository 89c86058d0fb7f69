/*
 * Bridges an HTTP listener to a list loader. Both the error callback and the response callback end
 * in onLoadDone, so a pending load always completes. A response is first turned into a list by
 * parseResponse; an error passes null.
 */
package org.lorvidor.library.pipeline;

import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.core.Loader;

/**
 * Loader 和 Adapter 管道模式结合基地
 *
 *  在这里数据做了处理，加上成功和失败，再去通知adapter来刷新
 *
 * @param <T>
 * @param <N>
 */
public abstract class MlHttpAdapterPipeline<T, N> implements Listener<N> {

    /**
     * DataAdapter.onLoadDone()
     */
    protected Loader<List<T>> mLoader;

    public MlHttpAdapterPipeline(Loader<List<T>> loader) {
        this.mLoader = loader;
    }

    @Override
    public void onError(int responseCode, String response) {
        // Passing null completes the load with no items; for the refresh adapter this also marks
        // the end.
        mLoader.onLoadDone(null);
    }

    @Override
    public void onResponse(boolean isSuccess, N tDataResponse) {
        // isSuccess is not read here; every response goes through parseResponse.
        mLoader.onLoadDone(parseResponse(tDataResponse));
    }

    protected abstract List<T> parseResponse(N tDataResponse);

}
