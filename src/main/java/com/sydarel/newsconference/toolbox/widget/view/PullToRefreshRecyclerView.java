package com.sydarel.newsconference.toolbox.widget.view;

import android.content.Context;
import android.util.AttributeSet;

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
}
