/*
 * Builds a DrawerLayout in onCreate with two frames: a full-size content frame and a menu frame
 * pinned to the start edge. It then makes the drawer the window's view. The overridden
 * setContentView and setBehindContentView inflate a subclass's layouts into these frames, so
 * subclasses must call them only after super.onCreate has run. The home button and any swipe
 * allowed by SlidingMenu move the menu frame in and out.
 */
package com.sydarel.newconference.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

/**
 * An activity with a sliding menu: setContentView sets the content (above), setBehindContentView the
 * menu behind it, which the action bar's home button or a swipe from the left edge slides in. The
 * title is the string resource given.
 */
public class BaseSlidingActivity extends FragmentActivity {

    private final int titleRes;
    protected Fragment contentFragment;
    protected SharedPreferences sharedPreferences;
    private FrameLayout above;
    private FrameLayout behind;
    private SlidingMenu slidingMenu;

    public BaseSlidingActivity(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleRes);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        DrawerLayout drawer = new DrawerLayout(this);
        above = new FrameLayout(this);
        behind = new FrameLayout(this);
        drawer.addView(above, new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The menu frame is three quarters of the screen width in pixels. On a 1080-pixel-wide
        // screen that is 1080 * 3 / 4 = 810.
        drawer.addView(behind, new DrawerLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 3 / 4,
                LayoutParams.MATCH_PARENT, Gravity.START));
        super.setContentView(drawer);
        // The menu is created only here, so getSlidingMenu returns null until onCreate has run.
        slidingMenu = new SlidingMenu(drawer, behind);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passing a parent attaches the inflated layout to the content frame. A second call stacks
        // another layout in the FrameLayout instead of replacing the first.
        getLayoutInflater().inflate(layoutResID, above);
    }

    public void setBehindContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, behind);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Enabled as an up button in onCreate, the home button opens or closes the menu
            // instead of navigating up.
            slidingMenu.toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
