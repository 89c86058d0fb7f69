/*
 * Shows a web page inside an AgentWeb view under a toolbar and exposes an AndroidJs object to the
 * page's scripts under the name "Android". Either static launcher puts "url" and "title" extras
 * into an Intent, and onCreate reads them, builds the AgentWeb into the layout and loads the URL.
 * The pause, resume and destroy callbacks are forwarded to AgentWeb's web lifecycle. Key presses
 * go to AgentWeb first, and reach the activity only when AgentWeb does not consume them. Each
 * lifecycle callback also reports to the tracing agent around its superclass call.
 */
package com.sydarel.newsconference.views.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.AndroidJs;
import com.sydarel.newsconference.toolbox.util.CustomSettings;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.just.agentweb.AgentWeb;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class WebJsActivity extends AppCompatActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Created in onCreate and dereferenced by every key and lifecycle override below, so those
     * overrides rely on onCreate having completed.
     */
    private AgentWeb agentWeb;

    private LinearLayout weblayout;

    private CustomSettings mCustomSettings;

    /**
     * Launches with scene-transition options built from the given shared views;
     * ActivityCompat.startActivity applies that bundle where the platform supports it.
     */
    public static void web(Activity activity, String url, String title, View... views) {
        final Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        final Intent intent = new Intent(activity, WebJsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);

        ActivityCompat.startActivity(activity, intent, bundle);
    }

    /**
     * Plain launch with no transition bundle, usable from any Context that can start an activity.
     */
    public static void webLink(Context context, String url, String title) {
        final Intent intent = new Intent(context, WebJsActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);

        // Either extra can be absent and come back null; a null or empty title leaves the
        // toolbar's default title in place.
        final String url = getIntent().getStringExtra("url");
        final String title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_webjs);
        // The AgentWeb below is attached to this container filling it in both directions, since -1
        // is MATCH_PARENT.
        weblayout = (LinearLayout) this.findViewById(R.id.web);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }

        //默认显示进度条
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(weblayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setAgentWebWebSettings(mCustomSettings = new CustomSettings(this))
                .createAgentWeb()
                .ready()
                .go(url);

        // Page scripts reach the AndroidJs methods as window.Android; the bridge receives both the
        // AgentWeb and this activity.
        agentWeb.getJsInterfaceHolder().addJavaObject("Android", new AndroidJs(agentWeb, this));

        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        // Returning true here stops the activity's default handling, so a key AgentWeb consumes
        // does not also close the screen.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity itself pauses.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    protected void onDestroy() {
        // Releases the web view through AgentWeb before the activity is torn down.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // The toolbar up arrow finishes with the reverse scene transition rather than a plain
        // finish.
        if (android.R.id.home == item.getItemId()) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean onOptionsItemSelected$result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelected$result;
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
