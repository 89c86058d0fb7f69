package org.lorvidor.library.list;

import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.lorvidor.library.list.core.Loader;
import org.lorvidor.library.list.core.MlAdapter;
import org.lorvidor.library.list.core.MlHolder;

/**
 * Adapter to easy use.
 *
 */
public abstract class MlLoaderAdapter<T> extends MlAdapter<T> implements Loader<List<T>> {

    /**
     * Server 的每次获取数据的页数顺序
     */
    private AtomicInteger pageNumber = new AtomicInteger(0);

    /**
     * Constructor
     *
     * @param ctx    The context used in getters.
     * @param values The data list.
     */
    public MlLoaderAdapter(Context ctx, List<T> values) {
        this(ctx, values, null);
    }

    /**
     * Constructor
     *
     * @param ctx               The context used in getters.
     * @param values            The data list.
     * @param itemClickListener Item click listener.
     */
    public MlLoaderAdapter(Context ctx, List<T> values, MlHolder.ItemClickListener itemClickListener) {
        super(ctx, values, itemClickListener);
    }

    /**
     * Binds the value at the position, offset by the extra item types.
     */
    @Override
    public void onBindViewHolder(MlHolder holder, int position) {
        // Values start after the extra item types, e.g. with 1 extra type, position 3 binds value
        // 2.
        holder.bind(position, getValues().get(position - getExtraItemTypeCount()));
    }

    @Override
    public void load() {
        // Pages start at 1, because the counter starts at 0 and is incremented before each
        // request.
        int page = pageNumber.incrementAndGet();
        doInLoading(page);
    }

    /**
     * 重新加载
     */
    @Override
    public void reload() {
        // Resetting to 0 makes the next load request page 1 again, after the old values are
        // cleared.
        pageNumber.set(0);
        clearAll();
        load();
    }

    public int getCurrentPageNumber() {
        return pageNumber.get();
    }

    /**
     * load assist your {@link #notifyDataSetChanged()}
     */
    @Override
    public void onLoadDone(List<T> results) {
        addAll(results);
        notifyDataSetChanged();
    }

    protected abstract void doInLoading(int page);

}
