package com.sydarel.newsconference.toolbox.widget.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Card spacing for a list that opens with a full-width header (banner pager, filter bar): the
 * first item gets no spacing at all; the cards after it are spaced like {@link GridDecoration},
 * the second item being the first card (space above it too).
 */
public class GridTopDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public GridTopDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(space, position == 1 ? space : 0, space, space);
        }
    }
}
