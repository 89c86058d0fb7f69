package com.sydarel.newsconference.toolbox.widget.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The app's tab strip (sign-up, audio, media filter): a TabLayout used from layouts with
 * setTabMode and setupWithViewPager.
 */
public class AppTabLayout extends TabLayout {

    public AppTabLayout(Context context) {
        super(context);
    }

    public AppTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
