/*
 * Base view holder that inflates its layout for the given parent and keeps the parent's context
 * and an optional click listener. Subclasses fill the views in bind. They can call
 * setDefaultItemClick to forward a click on the whole row, with its position and data, to the
 * listener.
 */
package org.lorvidor.library.list.core;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MlHolder<T> extends RecyclerView.ViewHolder {

    private final Context mContext;
    private ItemClickListener mClickListener;

    public MlHolder(ViewGroup parent, @LayoutRes int layout) {
        this(parent, layout, null);
    }

    public MlHolder(ViewGroup parent, @LayoutRes int layout, ItemClickListener itemClickListener) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        mClickListener = itemClickListener;
        mContext = parent.getContext();
    }

    protected Context getContext() {
        return mContext;
    }

    protected void onItemClick(int position, Object data, View... views) {
        // Does nothing when no listener was given.
        if (null != mClickListener) mClickListener.onItemClick(position, data, views);
    }

    protected void setDefaultItemClick(int position, Object data, View... views) {
        if (null != itemView && null != mClickListener) {
            // The lambda captures position and data at bind time; binding again replaces the click
            // handler.
            itemView.setOnClickListener(v -> {
                onItemClick(position, data, views);
            });
        }
    }

    public abstract void bind(int position, T object);

    public static String getShow(String text) {
        // Null or empty text is shown as "--".
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    public interface ItemClickListener<N> {
        void onItemClick(int position, N object, View... views);
    }

}
