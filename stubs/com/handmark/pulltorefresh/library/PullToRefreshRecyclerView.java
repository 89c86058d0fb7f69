/*
 * Stand-in for the RecyclerView variant of handmark's PullToRefresh, which the served 2.1.1 release
 * does not have: a PullToRefreshBase around a vertical RecyclerView, ready to be pulled down when
 * the list is scrolled to its top and pulled up when it is scrolled to its end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // The attributes carry this view's id as well; the list gets an id of its own so that the
        // two do not overwrite each other's saved state. The library has no id for a RecyclerView,
        // so it takes the one of the library's scroll view.
        recyclerView.setId(R.id.scrollview);
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }
}
