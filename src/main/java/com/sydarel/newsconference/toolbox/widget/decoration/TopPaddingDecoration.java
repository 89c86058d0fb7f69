package com.sydarel.newsconference.toolbox.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pushes a list's first row {@code padding} pixels down; the other rows touch.
 */
public class TopPaddingDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public TopPaddingDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? padding : 0, 0, 0);
    }
}
