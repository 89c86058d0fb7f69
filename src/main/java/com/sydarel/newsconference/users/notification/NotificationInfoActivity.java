/*
 * Loads a single document, whose id arrives as the "Id" intent extra, and renders its HTML content
 * in a WebView. The result comes back through the Response.Listener methods, and either the
 * WebView or the empty view is shown depending on whether a document arrived.
 */
package com.sydarel.newsconference.users.notification;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.DocInfo;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.umeng.analytics.MobclickAgent;

public class NotificationInfoActivity extends AppCompatActivity implements Response.Listener {
    private View emptyView;
    private WebView webView;

    /**
     * A null document is treated like a failed request, so the empty view is shown and the WebView
     * is hidden.
     */
    public void showDocInfo(DocInfo info) {
        if (info != null) {
            emptyView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            // The content is loaded as an HTML string with no base URL, so relative links and
            // resources in it have nothing to resolve against.
            webView.loadDataWithBaseURL(null, info.getContent(), "text/html", "UTF-8", null);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Read before the request is made; the id is passed to getDocInfo unchecked, even when the
        // extra is absent.
        String id = getIntent().getStringExtra("Id");
        emptyView = findViewById(R.id.empty);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");

        NewsApi.getDocInfo(this, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The error text is not shown; only the empty view tells the user that loading failed.
     */
    @Override
    public void onError(String errorMessage) {
        emptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResponse(Object o) {
        showDocInfo((DocInfo)o);
    }
}
