package com.sydarel.newsconference.toolbox.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Card spacing: every item keeps {@code space} pixels to its left, right and bottom, and the
 * first item also above it, so all cards are {@code space} apart from each other and from the
 * list's edges.
 */
public class GridDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public GridDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(space, position == 0 ? space : 0, space, space);
    }
}
