package com.sydarel.newsconference.toolbox.widget.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The toolbox's pull-to-refresh list (BaseRecyclerActivity's R.id.list): the handmark
 * pull-to-refresh around a vertical RecyclerView, pulled down at its top and up at its end.
 */
public class PullToRefreshRecyclerView extends com.handmark.pulltorefresh.library.PullToRefreshRecyclerView {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list inside is built from this view's attributes; a layout that starts this view hidden
     * hides only this view, so showing it shows the list.
     */
    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView list = super.createRefreshableView(context, attrs);
        list.setVisibility(View.VISIBLE);
        return list;
    }
}
