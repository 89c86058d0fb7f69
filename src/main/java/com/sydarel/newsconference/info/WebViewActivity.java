/*
 * Shows a URL in a WebView with a progress bar, keeping the status bar visible. `start` needs an
 * Activity and passes the URL and title as the "argUrl" and "argTitle" extras, which `onCreate`
 * reads. Links load in place, JavaScript is on, and up finishes the screen.
 */
package com.sydarel.newsconference.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sydarel.newsconference.R;

public class WebViewActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    /**
     * An empty or null URL launches nothing.
     */
    public static void start(Activity activity, String url, String title) {
        if (TextUtils.isEmpty(url))
            return;

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("argUrl", url);
        intent.putExtra("argTitle", title);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent().getStringExtra("argUrl");
        String title = getIntent().getStringExtra("argTitle");

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // With no title, the action bar keeps its default one.
            if (!TextUtils.isEmpty(title))
                actionBar.setTitle(title);
        }

        WebView web = (WebView) findViewById(R.id.activity_web_view);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        WebSettings webSettings = web.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // Returning true after `loadUrl` keeps every followed link inside this view.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Progress such as 60 shows the bar at 60; 100 hides it until the next load starts.
        web.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress==100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    if(progressBar.getVisibility()!=View.VISIBLE){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        web.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen and consumes the event.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
