package com.sydarel.newsconference.toolbox.widget.decoration;

import android.content.Context;

/**
 * Divider between list rows, drawn with the theme's android:listDivider. The orientation is that
 * of the LinearLayoutManager (1 = VERTICAL: a line below each row).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
