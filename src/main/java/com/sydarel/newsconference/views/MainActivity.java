/*
 * MainActivity hosts a bottom navigation bar whose tabs swap fragments into a container, an
 * end-side drawer listing columns, and an action bar whose custom view follows the selected tab.
 * onCreate picks the first tab from saved state, the argsPosition deep link or the language
 * default, and selecting it fires the bottom listener. The listener replaces the fragment and
 * invalidates the options menu, so onCreateOptionsMenu and onPrepareOptionsMenu rebuild the menu
 * and action bar for that tab. HomeFragment reports page changes back through onPagerChanged, and
 * drawer picks go to it as a column index through setSelect. Drawer ids are column index plus one
 * on both paths.
 */
package com.sydarel.newsconference.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.widget.BottomNavigationViewHelper;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.views.info.SearchActivity;
import com.sydarel.newsconference.views.main.HomeFragment;
import com.sydarel.newsconference.views.main.MainFragmentFactory;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import io.reactivex.disposables.Disposable;

import net.lucode.hackware.magicindicator.MagicIndicator;

@SuppressLint("CheckResult")
@NBSInstrumented
public class MainActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnHomeInteractionListener {
    /**
     * Bundle key for the selected bottom item id; written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String KEY_ITEM_ID = "selectItemId";
    /**
     * Request code passed with the storage permission request in onCreate.
     */
    private static final int REQUEST_CODE_PERMISSION_TX = 2;

    /**
     * Starts this activity with scene transition options built from the given shared views, so
     * they can animate into the new screen.
     */
    public static void main(Activity activity, View... views) {
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity, new Intent(activity, MainActivity.class), bundle);
    }

    /**
     * Starts this activity with no transition options; any Context works here.
     */
    public static void mainByFirst(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private TextSwitcher mSwitcher;
    private NavigationView mNavigationView;
    private BottomNavigationView mBottomNavigationView;
    private HomeFragment mHomeFragment;
    private Disposable disposable;

    public HomeFragment getHomeFragment() {
        return mHomeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns at the end of
        // this method, so the whole creation is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        App.synchronizeLanguage(this);
        // On API 21 and up, shared images animate from CENTER_CROP to FIT_CENTER on entry, and the
        // return transition reverses that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
            getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));
        }

        final Uri mUri = getIntent().getData();
        int mSelectPosition = 0;
        if (mUri != null) {
            // argsPosition is an optional deep-link query parameter naming a bottom tab by index.
            // A missing, empty or non-numeric value keeps 0.
            String scheme = mUri.getQueryParameter("argsPosition");
            if (!TextUtils.isEmpty(scheme)) {
                try {
                    mSelectPosition = Integer.parseInt(scheme);
                } catch (NumberFormatException e) {
                    mSelectPosition = 0;
                }
            }
        }

        setContentView(R.layout.activity_main);

        //region ActionBar..
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //endregion

        //region Navigation...
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        setUpNavigation();
        //endregion

        //region Bottom Navigation..

        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        // The menu must be inflated before any item id is selected, because setSelectedItemId can
        // only select items already in the menu.
        boolean isCN = Storage.isLanguageCN();
        if (isCN) {
            mBottomNavigationView.inflateMenu(R.menu.navigation_ch);
        } else {
            mBottomNavigationView.inflateMenu(R.menu.navigation_en);
        }
        int checkMenuItemId = isCN ? R.id.navigation_home_ch : R.id.navigation_home_en;
        // The language can change between save and restore, because toggling it calls recreate().
        // A saved Chinese-only id is therefore remapped in English mode: a saved
        // navigation_home_ch or navigation_live becomes navigation_home_en, and a saved
        // navigation_home_en becomes navigation_home_ch in Chinese mode.
        if (savedInstanceState != null) {
            checkMenuItemId = savedInstanceState.getInt(KEY_ITEM_ID);
            if ((!isCN && (checkMenuItemId == R.id.navigation_live ||
                    checkMenuItemId == R.id.navigation_home_ch))) {
                checkMenuItemId = R.id.navigation_home_en;
            } else if ((isCN && checkMenuItemId == R.id.navigation_home_en)) {
                checkMenuItemId = R.id.navigation_home_ch;
            }
        }
        // The deep-link index overrides everything above, but only in Chinese mode and only from 1
        // to size-1. With four items, argsPosition=2 selects the third item, while 0 or 7 keep the
        // earlier choice.
        if (isCN && mSelectPosition > 0 && mSelectPosition < mBottomNavigationView.getMenu().size()) {
            checkMenuItemId = mBottomNavigationView.getMenu().getItem(mSelectPosition).getItemId();
        }
        // The listener is registered before setSelectedItemId, so this first selection runs it and
        // loads the first fragment.
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        mBottomNavigationView.setSelectedItemId(checkMenuItemId);
        BottomNavigationViewHelper.disableShiftMode(mBottomNavigationView);
        mBottomNavigationView.invalidate();
        //endregion

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) /* SD卡访问权限 */ {
            // Both storage permissions are requested together as soon as either is missing, and
            // the break stops a second request for the other one.
            final String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, REQUEST_CODE_PERMISSION_TX);
                    break;
                }
            }
        }
        StatService.start(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the same tab after recreation or a language toggle.
        outState.putInt(KEY_ITEM_ID, mBottomNavigationView.getSelectedItemId());
    }
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // The stored language is applied again on every start, not only when the activity is
        // created.
        App.synchronizeLanguage(this);
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open end-side drawer. Otherwise it goes through the double-press
        // exit check.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            doubleClick();
        }
    }
    private long startTime;
    private static final long DOUBLE_CLICK_DURATION = 1000L; /* 双击间隔时长 */
    /**
     * startTime starts at 0, so the first press only records its time. A second press no more than
     * 1000 ms later finishes the activity. For example, presses at 5000 and 5600 (gap 600) finish
     * it, but presses at 5000 and 6200 (gap 1200) only reset startTime to 6200.
     */
    private void doubleClick() {
        long current = System.currentTimeMillis();
        if ((current - startTime) > DOUBLE_CLICK_DURATION) {
            startTime = current;
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int menuID;
        // Before the bottom bar exists, the menu defaults to the Chinese home layout.
        if (mBottomNavigationView != null) {
            menuID = mBottomNavigationView.getSelectedItemId();
        } else {
            menuID = R.id.navigation_home_ch;
        }
        if (R.id.navigation_home_ch == menuID) {
            getMenuInflater().inflate(R.menu.main, menu);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (R.id.navigation_live == menuID) {
            getMenuInflater().inflate(R.menu.home_else_search, menu);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            getMenuInflater().inflate(R.menu.home_else, menu);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // action_change must be present in all three menu layouts, or item is null here. Its icon
        // shows the language that a tap switches to.
        MenuItem item = menu.findItem(R.id.action_change);
        if (Storage.isLanguageCN()) {
            item.setIcon(R.mipmap.cs_menu_change_en);
        } else {
            item.setIcon(R.mipmap.cs_menu_change_ch);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int menuID;
        String titleCondensed = null;
        // The title comes from the selected bottom item's condensed title, which requires the
        // selected id to be in the bottom menu.
        if (mBottomNavigationView != null) {
            menuID = mBottomNavigationView.getSelectedItemId();
            Menu bottomMenu = mBottomNavigationView.getMenu();
            MenuItem item = bottomMenu.findItem(menuID);
            titleCondensed = item.getTitleCondensed().toString();
        } else {
            menuID = R.id.navigation_home_ch;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setActionBarCustomView(actionBar, menuID, titleCondensed);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Runs on every onPrepareOptionsMenu, so a new custom view is inflated each time. For the
     * Chinese home tab, mSwitcher is replaced, and the indicator is bound only when a HomeFragment
     * already exists. Other tabs show a plain title, and an empty titleCondensed keeps the
     * layout's own text.
     */
    private void setActionBarCustomView(@NonNull ActionBar actionBar, int itemId, String titleCondensed) {
        final View customView;
        if (R.id.navigation_home_ch == itemId) {
            customView = View.inflate(this, R.layout.action_bar_home, null);
            MagicIndicator magicIndicator = (MagicIndicator) customView.findViewById(R.id.magic_indicator);
            mSwitcher = (TextSwitcher) customView.findViewById(R.id.title);
            mSwitcher.setFactory(() -> {
                return View.inflate(this, R.layout.action_bar_home_text, null);
            });

            HomeFragment fragment = getHomeFragment();
            if (fragment != null) {
                fragment.setUpIndicator(magicIndicator);
            }
        } else {
            customView = View.inflate(this, R.layout.action_bar_title, null);
            TextView textView = (TextView) customView.findViewById(R.id.title);
            if (!TextUtils.isEmpty(titleCondensed)) {
                textView.setText(titleCondensed);
            }
        }
        // DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only the custom view is
        // shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);
    }
    /**
     * Adds one entry per column to the submenu of the drawer's second item, with ids starting at
     * 1. Column 0 gets id 1, which onNavigationItemSelected maps back with id - 1. It does nothing
     * while App.COLUMNS is null, and onColumnsCreate calls it again once columns are created.
     */
    private void setUpNavigation() {
        if (App.COLUMNS == null) {
            return;
        }
        SubMenu subMenu = mNavigationView.getMenu().getItem(1).getSubMenu();
        for (int i = 0; i < App.COLUMNS.size(); i++) {
            subMenu.add(Menu.NONE, i + 1, Menu.NONE, App.COLUMNS.get(i).getTitle());
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every return path calls onOptionsItemSelectedExit to pair with this enter call.
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        final int id = item.getItemId();
        if (id == R.id.action_drawer) {
            openDrawer();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        if (id == R.id.action_search) {
            SearchActivity.search(this);
            closeDrawer();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        if (id == R.id.action_change) {
            // The language is synced and the activity recreated only when toggleLanguage returns
            // true. The recreated activity then remaps the saved tab in onCreate.
            if (Storage.toggleLanguage()) {
                App.synchronizeLanguage(this);
                recreate();
            }
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }
    private void openDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.openDrawer(GravityCompat.END);
        }
    }
    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        NBSActionInstrumentation.onMenuItemClickEnter(item, this);
        final int id = item.getItemId();
        if (R.id.navigation_action_search == id) {
            SearchActivity.search(this);
        } else {
            HomeFragment homeFragment = getHomeFragment();
            if (homeFragment != null) {
                homeFragment.setSelect(id - 1);
            }
            setCurrentMenuItem(id);
        }
        closeDrawer();
        NBSActionInstrumentation.onMenuItemClickExit();
        return true;
    }
    /**
     * Returning true marks the tapped item as selected in the bottom bar.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            NBSActionInstrumentation.onMenuItemClickEnter(item, this);
            setupFragment(item.getItemId());
            setupActionBar();
            NBSActionInstrumentation.onMenuItemClickExit();
            return true;
        }
        private void setupFragment(int itemId) {
            final Fragment fragment = MainFragmentFactory.newFragment(itemId);
            // The factory can return null for an id. The container then keeps its current
            // fragment, but the action bar is still rebuilt.
            if (fragment == null) {
                return;
            }
            // Only the Chinese home tab is kept as mHomeFragment. Selecting it again builds a new
            // fragment and replaces the reference.
            if (R.id.navigation_home_ch == itemId) {
                mHomeFragment = (HomeFragment) fragment;
            }
            // commitAllowingStateLoss does not throw when a tab is picked after the state has been
            // saved. Such a replace may then be missing after a restore.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    };
    @SuppressLint("RestrictedApi")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Invalidating the menu runs onCreateOptionsMenu and onPrepareOptionsMenu again, which
            // swap the menu, the drawer lock and the custom view for the new tab.
            actionBar.invalidateOptionsMenu();
        }
    }
    /**
     * Empty titles are ignored. mSwitcher exists only after the Chinese home custom view has been
     * built, so earlier titles are dropped.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (mSwitcher != null) {
            mSwitcher.setText(title);
        }
    }
    @Override
    public void onPagerChanged(int position, String title) {
        setTitle(title);
        setCurrentMenuItem(position + 1);
    }
    @Override
    public void onColumnsCreate() {
        setUpNavigation();
    }
    private int mCheckMenuItemId = 0; /* 0未被使用，做为初始值 */
    /**
     * Repeating the current id does nothing. Otherwise the previous item is unchecked and the new
     * one checked, and a missing item on either side is skipped.
     */
    private void setCurrentMenuItem(int id) {
        if (id == mCheckMenuItemId) {
            return;
        }
        if (mNavigationView != null) {
            MenuItem currentItem = mNavigationView.getMenu().findItem(mCheckMenuItemId);
            if (currentItem != null) {
                currentItem.setChecked(false);
            }
            mNavigationView.setCheckedItem(id);
            MenuItem item = mNavigationView.getMenu().findItem(id);
            if (item != null) {
                item.setChecked(true);
            }
        }
        mCheckMenuItemId = id;
    }
    public NBSTraceUnit _nbs_trace;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is reported before default handling, and the result of super is returned
        // unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode,event);
    }
    @Override
    protected void onRestart() {
        // Restart is timed from before super.onRestart until after it.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    @Override
    protected void onStop() {
        // The stop is reported to the state monitor before super.onStop, matching activityStarted
        // in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
