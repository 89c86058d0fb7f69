/*
 * Adds paging on scroll to the loader adapter, plus a footer row placed after the data rows. When
 * the user scrolls to the bottom, the scroll listener calls load(), which raises the page number
 * and passes it to doInLoading. The subclass fetches that page and hands the result to onLoadDone.
 * onLoadDone clears the loading flag, works out from the page size whether more data remains,
 * appends the items and refreshes the list. The footer row shows a loading view or an end view,
 * depending on isEnd. Call release() when the screen is destroyed, so the scroll listener is
 * removed from the RecyclerView.
 */
package org.lorvidor.library.list;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.lorvidor.library.R;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.list.core.Refresher;

/**
 * 滚动到底部自动加载更多的 List Adapter
 *
 * @param <T>
 */
public abstract class MlRefreshLoaderAdapter<T> extends MlLoaderAdapter<T> implements Refresher {

    /**
     * View type kept for the footer row; getRefreshItemViewType must not return this value, or a
     * data row would be created and bound as the footer.
     */
    private static final int TYPE_REFRESH_END = 0x100000;
    /**
     * A page with fewer items than this is taken as the last page.
     */
    private static final int MAX_PAGE_SIZE = 10;

    private RecyclerView mRecyclerView;
    private int mMaxPageSize = MAX_PAGE_SIZE;
    private boolean mIsEnd = false;
    /**
     * True from the moment a page is requested until onLoadDone runs, so only one request is
     * pending at a time.
     */
    private boolean mIsLoading = false;

    protected RecyclerView.OnScrollListener mOnSingleScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // canScrollVertically(1) is false at the bottom, so a scroll there requests the
            // next page, one at a time, until setEnd(true).
            if (!isEnd() && !mIsLoading && !recyclerView.canScrollVertically(1)) {
                // Set before load() so that further onScrolled calls during the fetch do not
                // request the same page again.
                mIsLoading = true;
                load();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    public MlRefreshLoaderAdapter(RecyclerView recyclerView, List<T> values, MlHolder.ItemClickListener itemClickListener) {
        // recyclerView must not be null, since its context is read here before init runs.
        super(recyclerView.getContext(), values, itemClickListener);
        this.mRecyclerView = recyclerView;
        init();
    }

    private void init() {
        if (null != mRecyclerView)
            mRecyclerView.addOnScrollListener(mOnSingleScrollListener);
    }

    /**
     * 界面销毁时需要调用此方法，释放资源.
     */
    public void release() {
        if (null != mRecyclerView)
            mRecyclerView.removeOnScrollListener(mOnSingleScrollListener);
    }

    @Override
    public boolean isEnd() {
        return mIsEnd;
    }

    @Override
    public void setEnd(boolean isEnd) {
        this.mIsEnd = isEnd;
    }

    @Override
    public int getMaxPageSize() {
        return mMaxPageSize;
    }

    @Override
    public void setMaxPageSize(int maxPageSize) {
        this.mMaxPageSize = maxPageSize;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer; every other position goes to the subclass.
        if (position == getRefreshHolderPosition()) return TYPE_REFRESH_END;
        return getRefreshItemViewType(position);
    }

    private int getRefreshHolderPosition() {
        // For example, 5 values give an item count of 6, so the footer sits at position 5.
        return getItemCount() - 1;
    }

    public abstract int getRefreshItemViewType(int position);

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // With no data, no rows are shown at all, not even the footer.
        if (count == 0) return 0;
        // One extra row for the footer.
        return ++count;
    }

    @Override
    public MlHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        // Footer holders come from obtainRefreshHolder; all other view types are created by the
        // subclass.
        if (TYPE_REFRESH_END == viewType) return obtainRefreshHolder(parentView);
        return onCreateRefreshViewHolder(parentView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MlHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (TYPE_REFRESH_END == itemViewType) {
            onBindRefreshHolder(holder);
            return;
        }
        // The position is passed on unchanged; data rows fill positions 0 to count−1, so it can
        // index getValues() directly.
        onBindRefreshViewHolder(holder, itemViewType, position);
    }

    /**
     * 创建普通数据项的 View Holder
     *
     * @return The item view holder
     */
    public abstract MlHolder onCreateRefreshViewHolder(ViewGroup parentView, int viewType);

    public abstract void onBindRefreshViewHolder(MlHolder holder, int itemViewType, int position);

    @NonNull
    public MlHolder obtainRefreshHolder(@NonNull ViewGroup parentView) {
        // Hook result; null means the default footer is used.
        MlHolder holder = getRefreshHolder(parentView);
        if (null == holder)
            return createDefaultRefreshHolder(parentView);
        return holder;
    }

    /**
     * Override this to supply a custom footer; it is bound with a Boolean end flag through
     * onBindRefreshHolder.
     */
    public MlHolder getRefreshHolder(@NonNull ViewGroup parentView) {
        return null;
    }

    @NonNull
    private MlHolder createDefaultRefreshHolder(@NonNull ViewGroup parentView) {
        return new RefreshHolder(parentView);
    }

    protected void onBindRefreshHolder(MlHolder holder) {
        // The footer only needs the end flag, so its position argument is a fixed 0.
        holder.bind(0, isEnd());
    }

    @Override
    public void onLoadDone(List<T> results) {
        // Cleared first so the next scroll to the bottom can request another page.
        mIsLoading = false;
        int currentPage = getCurrentPageNumber();
        // Page 1, which is also the first page after reload() resets the counter to 0, sets this
        // adapter on the RecyclerView again.
        if (currentPage <= 1 && null != mRecyclerView) {
            mRecyclerView.setAdapter(this);
        }
        // With a page size of 10, 7 results set the end and 10 do not; null results also set the
        // end, and addAll then adds nothing.
        setEnd(null == results || results.size() < getMaxPageSize());
        addAll(results);
        notifyDataSetChanged();
    }

    /**
     * 默认的底部加载 / 结束提示 Holder
     */
    static class RefreshHolder extends MlHolder<Boolean> {

        /**
         * Field initializers run after the super constructor has inflated the layout, so itemView
         * is ready here.
         */
        private final View parentView = itemView.findViewById(R.id.parent);
        private final View endParentView = itemView.findViewById(R.id.end_parent);
        private final TextView textView = (TextView) itemView.findViewById(R.id.text);

        public RefreshHolder(ViewGroup parentView) {
            super(parentView, R.layout.melon_refresh_holder_view);
        }

        @Override
        public void bind(int position, Boolean isEnd) {
            if (isEnd) {
                // Visibility is only changed when it differs from the target state.
                if (parentView.getVisibility() == View.VISIBLE) {
                    parentView.setVisibility(View.GONE);
                }
                if (endParentView.getVisibility() != View.VISIBLE) {
                    endParentView.setVisibility(View.VISIBLE);
                }
            } else {
                if (parentView.getVisibility() != View.VISIBLE) {
                    parentView.setVisibility(View.VISIBLE);
                }
                if (endParentView.getVisibility() == View.VISIBLE) {
                    endParentView.setVisibility(View.GONE);
                }
            }
        }

        public void setText(String text) {
            // Null or empty text leaves the current text unchanged.
            if (null != textView && !TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
        }

        public void setText(@StringRes int textRes) {
            if (null != textView) {
                textView.setText(textRes);
            }
        }
    }

}
