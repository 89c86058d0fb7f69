/*
 * Fetches one document with NewsApi.requestDocument and shows it as HTML in a WebView, or shows an
 * empty view when the fetch fails or yields null. onCreate sets up the up button and both views
 * before sending the request, with this activity as the listener. onResponse passes the DocInfo to
 * showDocument, and onError shows the empty view. MobclickAgent is told of each resume and pause.
 */
package com.sydarel.newsconference.home.live;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.DocInfo;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.umeng.analytics.MobclickAgent;

public class LivePreviewActivity extends AppCompatActivity implements Response.Listener {

    private WebView webView;
    private TextView emptyView;

    /**
     * Exactly one of the two views is visible afterwards; a null document is handled the same way
     * as a failed request.
     */
    public void showDocument(DocInfo docInfo) {
        if (docInfo != null) {
            emptyView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            // The content is loaded as UTF-8 HTML with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, docInfo.getContent(), "text/html", "UTF-8", null);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_info);
        GaldeZaProbe.onEvent("发布会预告");

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webView);
        emptyView = (TextView) findViewById(R.id.empty);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        // Sent last, after webView and emptyView are assigned, since both callbacks use them.
        NewsApi.requestDocument(this);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button closes this screen, and the item is still passed to super afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onError(String errorInfo) {
        emptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    @Override public void onResponse(Object obj) {
        DocInfo docInfo = (DocInfo) obj;
        showDocument(docInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
