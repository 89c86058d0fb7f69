/*
 * Lets the user pick one media filter value from a set of tabbed lists and returns the pick to the
 * caller as an activity result. A caller starts it through options() with a default value and an
 * option id. onCreate reads the tab titles from a string array and builds one MediaItemFragment
 * per title; every tab gets the same default value. When a fragment reports a pick through
 * onActionChanged, or the clear menu item is chosen, actionDone sets RESULT_OK with the value
 * under the same extra key the default arrived in. The home button finishes without setting a
 * result.
 */
package com.sydarel.newsconference.views.info.filter.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.view.AppTabLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
@SuppressWarnings("unused")
public class HomeFilterListMediaActivity extends AppCompatActivity implements MediaItemFragment.OnFragmentInteractionListener {
    /**
     * Extra key for the option id. It is read back only in onCreate.
     */
    private static final String ARG_OPTIONS_ID = "argsOptions";
    /**
     * Extra key used both for the default value going in and for the chosen value coming back, so
     * callers read the result under this same key.
     */
    private static final String ARG_OPTIONS_ACTION = "argsOptionsAction";
    public NBSTraceUnit _nbs_trace;
    private MediaItemPagerAdapter mAdapter;
    private int mOptionsId;
    private String mDefaultValue;
    private AppTabLayout mTabLayout;
    private ViewPager mViewPager;

    private String[] mNames;

    /**
     * The shared views become the scene-transition bundle, and requestCode is returned to the
     * caller's onActivityResult.
     */
    public static void options(Activity from, String defaultValue, int optionsId, int requestCode, View... shared) {
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(from, shared);
        Intent intent = new Intent(from, HomeFilterListMediaActivity.class);
        intent.putExtra(ARG_OPTIONS_ID, optionsId);
        intent.putExtra(ARG_OPTIONS_ACTION, defaultValue);
        from.startActivityForResult(intent, requestCode, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        // The length of this array sets the number of tabs, and its entries become the tab titles.
        mNames = getBaseContext().getResources().getStringArray(R.array.filter_media_name);
        // Falls back to 1 when the caller did not supply an option id.
        mOptionsId = getIntent().getIntExtra(ARG_OPTIONS_ID, 1);
        mDefaultValue = getIntent().getStringExtra(ARG_OPTIONS_ACTION);

        setContentView(R.layout.activity_home_filter_list_media);

        final android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setTitle(int) treats mOptionsId as a string resource id, so callers must pass a title
        // resource here.
        setTitle(mOptionsId);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mTabLayout = (AppTabLayout) findViewById(R.id.tabs);
        // fixed tab mode
        mTabLayout.setTabMode(1);

        mAdapter = new MediaItemPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // This runs after setAdapter so the tab bar can build one tab per adapter page, titled by
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();
        if (android.R.id.home == id) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        } else if (R.id.action_filter_clear == id) {
            actionDone("");
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    /**
     * Shared by the clear menu item and by fragment picks, so both results use the same key and
     * the same result code.
     */
    private void actionDone(String action) {
        Intent data = new Intent();
        data.putExtra(ARG_OPTIONS_ACTION, action);
        setResult(Activity.RESULT_OK, data);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Called by MediaItemFragment when a row is tapped. The action is that fragment's
     * "position,text" string.
     */
    @Override
    public void onActionChanged(String action) {
        actionDone(action);
    }

    /**
     * A state pager adapter, so pages that are off screen can be destroyed and later recreated
     * through getItem.
     */
    public class MediaItemPagerAdapter extends FragmentStatePagerAdapter {
        public MediaItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Tab positions start at 0, but the fragment option ids start at 1. Tab 0 asks for id
            // 1, and tab 1 asks for id 2, which the fragment then swaps to 3.
            return MediaItemFragment.newInstance(position + 1, mDefaultValue);
        }

        @Override
        public int getCount() {
            return mNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the lookup inside the array, although getCount already limits
            // positions to mNames.length.
            return mNames[position % mNames.length];
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onRestart() {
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
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
