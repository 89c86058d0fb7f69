/*
 * Displays a URL in a WebView under a toolbar. A progress bar follows the page load and hides at
 * 100. When the page reports a title, the toolbar switches to a custom title view and the title is
 * kept for sharing. The share item wraps that title and the URL in a News object for EasyShare.
 * Links clicked inside the page load in the same WebView.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.share.EasyShare;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
public class FullWebActivity extends AppCompatActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Starts from an Activity with shared-element transition options built from views.
     */
    public static void web(Activity activity, String url, String title, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        Intent intent = new Intent(activity, FullWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);

        ActivityCompat.startActivity(activity, intent, options);
    }

    /**
     * Takes any Context and starts the activity without transition options.
     */
    public static void webLink(Context activity, String url, String title) {
        Intent intent = new Intent(activity, FullWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    private String url;
    private WebView webView;
    /**
     * Starts empty, so sharing before the page reports a title sends an empty title.
     */
    private String shareTitle = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);

        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_full_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The lambda-free anonymous client below captures both the progress bar and actionBar, so
        // they must stay effectively final.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.activity_web_view);
        WebSettings settings = webView.getSettings();
        // A wide viewport, overview mode and single-column layout together fit pages to the screen
        // width, and zoom stays available.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // File access is allowed, but pages loaded from file URLs may not read other files or
        // other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Below 100 it is shown if hidden and updated, so a new page
                // load makes it reappear.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    if (!TextUtils.isEmpty(title)) {
                        actionBar.setDisplayShowHomeEnabled(false);
                        actionBar.setDisplayShowCustomEnabled(true);
                        // The view is inflated without a parent, so the MATCH_PARENT params built
                        // below are what size it inside the action bar.
                        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.scrollactionbar, null);
                        ActionBar.LayoutParams layout_params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                                ActionBar.LayoutParams.MATCH_PARENT);
                        actionBar.setCustomView(layout, layout_params);

                        TextView tx = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
                        tx.setText(title);
                        // Keeps the latest page title for the share action.
                        shareTitle = title;
                    }
                }
            }
        });

        NBSWebLoadInstrument.setWebViewClient(webView, new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies action_menu, the share item.
        getMenuInflater().inflate(R.menu.actionbar, menu);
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
        }

        // After sending the share, the call still falls through to the superclass and returns its
        // result.
        if (R.id.action_menu == id) {
            News news = new News();
            news.setTitle(shareTitle);
            news.setPageUrl(url);
            EasyShare.newBuilder()
                    .setObject(news)
                    .build()
                    .send(this);
        }

        boolean exit = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return exit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy. The field is set in onCreate.
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(key, getClass().getName());
        return super.onKeyDown(key, event);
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
