package com.sydarel.newsconference.toolbox.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A margin of {@code margin} pixels around every row of a list (cards): at the sides and below each
 * row, and above the first.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public MarginItemDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, parent.getChildAdapterPosition(view) == 0 ? margin : 0, margin, margin);
    }
}
