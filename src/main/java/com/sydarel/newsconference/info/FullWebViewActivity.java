/*
 * Shows a URL full screen in a WebView, with a progress bar on top. `start` places the URL and
 * title in the "argUrl" and "argTitle" extras, which `onCreate` reads back. Links stay inside the
 * view, JavaScript is enabled, and the up arrow closes the screen.
 */
package com.sydarel.newsconference.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sydarel.newsconference.R;

public class FullWebViewActivity extends AppCompatActivity {

  private ProgressBar progressBar;

  /**
   * An empty or null URL starts nothing, so this path never opens a blank page.
   */
  public static void start(Context context, String url, String title) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(context, FullWebViewActivity.class);
    intent.putExtra("argUrl", url);
    intent.putExtra("argTitle", title);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fullscreen flag is set before `setContentView`.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态拦
    setContentView(R.layout.activity_web_view);
    String url = getIntent().getStringExtra("argUrl");
    String title = getIntent().getStringExtra("argTitle");
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      if (!TextUtils.isEmpty(title)) {
        actionBar.setTitle(title);
      }
    }

    progressBar = (ProgressBar) findViewById(R.id.progressBar);

    WebView webView = (WebView) findViewById(R.id.activity_web_view);
    WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setJavaScriptEnabled(true);
    // Each clicked link loads in this same view; returning true stops the system from handling it.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });
    // Below 100 the bar is made visible and updated, so 40 shows a bar at 40; at 100 it is hidden.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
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
    });
    webView.loadUrl(url);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow closes the screen.
    if (android.R.id.home == item.getItemId()) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
