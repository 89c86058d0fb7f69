package com.sydarel.newconference.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The sliding menu of BaseSlidingActivity, over the support library's DrawerLayout: the menu (the
 * behind view) slides in from the left over the content (the above view).
 */
public class SlidingMenu {

    /** Touch mode: the content can't be swiped to show the menu. */
    public static final int TOUCHMODE_NONE = 2;
    private final DrawerLayout drawer;
    private final View menu;

    SlidingMenu(DrawerLayout drawer, View menu) {
        this.drawer = drawer;
        this.menu = menu;
    }

    /**
     * How a swipe on the content shows the menu: TOUCHMODE_NONE locks it shut; the margin (0) and
     * full-screen (1) modes both swipe from the left edge, DrawerLayout's way.
     */
    public void setTouchModeAbove(int mode) {
        drawer.setDrawerLockMode(mode == TOUCHMODE_NONE ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Slides the menu away, showing the content. */
    public void showContent() {
        drawer.closeDrawer(menu);
    }

    public void toggle() {
        if (drawer.isDrawerOpen(menu)) {
            drawer.closeDrawer(menu);
        } else {
            drawer.openDrawer(menu);
        }
    }
}
