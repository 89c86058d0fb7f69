/*
 * Registration screen with Up navigation in the toolbar and a tab bar bound to a ViewPager. Pages
 * come from UserPagerAdapter, whose titles and count both come from the account_user string array.
 * Every page is a SignUpEmailFragment that is told its position. The lifecycle overrides wrap the
 * superclass calls with NBS instrumentation.
 */
package com.sydarel.newsconference.views.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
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
public class SignUpActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Same launch pattern as SignInActivity.signIn: the given views become shared elements of the
     * entry transition.
     */
    public static void signUp(Activity activity, View... sharedElements) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, sharedElements);
        ActivityCompat.startActivity(activity, new Intent(activity, SignUpActivity.class), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_sign_up);

        // 设置标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_sign_up);

        AppTabLayout tabLayout = (AppTabLayout) findViewById(R.id.app_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The adapter is set before setupWithViewPager so the tabs are built from its titles.
        // Passing true keeps the tabs in step if the adapter's data changes.
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new UserPagerAdapter());
        tabLayout.setupWithViewPager(viewPager, true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // 连接到父级Activity
        if (android.R.id.home == item.getItemId()) {
            // Closes with the reverse shared-element transition instead of opening a parent
            // screen.
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    //---------------------------------------------------------------------------------------------
    private class UserPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read when the adapter is constructed in onCreate. Its length sets the page count and
         * each entry gives the title at that index; for example, a two-entry array gives tabs for
         * positions 0 and 1.
         */
        String[] names = getResources().getStringArray(R.array.account_user);

        private UserPagerAdapter() {
            // FragmentPagerAdapter keeps created fragments in this manager, so getItem runs only
            // for a position that has no existing fragment.
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // The position passed here is the only thing that tells the pages apart.
            return SignUpEmailFragment.newInstance(position);
        }

        @Override
        public
        @Nullable
        CharSequence getPageTitle(int position) {
            return names[position];
        }

        @Override
        public int getCount() {
            return names.length;
        }
    }

    /**
     * The remaining overrides only add NBS instrumentation around the superclass calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
