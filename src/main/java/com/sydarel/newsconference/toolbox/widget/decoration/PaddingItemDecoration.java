package com.sydarel.newsconference.toolbox.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap of {@code padding} pixels above every row of a list, the first included.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public PaddingItemDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, padding, 0, 0);
    }
}
