/*
 * Shows live-article HTML in a web view inside a collapsible container and keeps it refreshed. The
 * constructor fetches the article once through loadLiveArticle, whose callback rebinds the holder
 * with the first result. Tapping the toggle flips its selected state: expanding shows the
 * container and starts a one-minute refresh timer, and collapsing hides it and stops the timer.
 * Window detach stops the timer and reattach restarts it while expanded. startTimer does nothing
 * unless mStatus, the last bound position, equals 1, so only the row at position 1 polls.
 */
package com.sydarel.newsconference.views.holder.live;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.conf.AppConfig;
import com.sydarel.newsconference.entity.LiveArticle;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.views.info.FullWebActivity;
import com.sydarel.newsconference.views.info.ImagesActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.core.MlHolder;

/**
 * 全程回顾
 */
@NBSInstrumented
public class LiveArticleHolder extends MlHolder<LiveArticle> {

    private final LinearLayout container;
    private final TextView expends;
    private final WebView mWebView;
    /**
     * Non-null only while a refresh timer runs. stopTimer shuts it down and clears it.
     */
    private ScheduledExecutorService scheduledThreadPool;
    /**
     * Last position passed to bind. loadLiveArticle's callback passes it back into bind, and
     * startTimer runs only when it is 1. Before any bind it is 0, so no timer can start.
     */
    private int mStatus;

    public LiveArticleHolder(ViewGroup parent) {
        super(parent, R.layout.holder_live_article);
        container = (LinearLayout) itemView.findViewById(R.id.expends_container);
        expends = (TextView) itemView.findViewById(R.id.expends_webView);
        // The toggle's selected state doubles as the expanded flag. It is read before flipping, so
        // "selected" holds the old state and true means the container is being collapsed.
        expends.setOnClickListener(v -> {
            boolean selected = expends.isSelected();
            expends.setSelected(!selected);
            if (selected){
                container.setVisibility(View.GONE);
                stopTimer();
            }else {
                container.setVisibility(View.VISIBLE);
                startTimer();
            }
        });

        // Detaching stops polling for a row that has scrolled off screen. Reattaching resumes only
        // if the row is still expanded.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (expends.isSelected()) {
                    startTimer();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopTimer();
            }
        });

        mWebView = newWebView();
        container.addView(mWebView);

        // The first fetch starts before any bind. Its callback binds with whatever mStatus holds
        // when the response arrives.
        loadLiveArticle();
    }

    @Override
    public void bind(int position, LiveArticle data) {
        // The position is recorded before the null check, so even a null item updates the value
        // that startTimer checks.
        mStatus = position;
        if (data == null) {
            return;
        }

        int pos = Storage.getTextSizePos();
        mWebView.getSettings().setTextSize(AppConfig.TEXT_SIZE_WEB[pos]);

        String content = data.getContent();
        // No base URL is given, so relative references in the content have nothing to resolve
        // against.
        mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        mWebView.requestFocus();
    }

    private WebView newWebView() {
        WebView webView = new WebView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.addJavascriptInterface(new JsObject(), "injectedObject");

        NBSWebViewClient webViewClient = new NBSWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens FullWebActivity with a blank title, and returning true keeps
                // the article itself in the view.
                FullWebActivity.webLink(getContext(), url, " ");
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request header map exists only from API 21 (Lollipop). On those versions
                // image Accept, no-cache and image Content-Type entries are put into the request's
                // map before delegating to super.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Map<String, String> headers = request.getRequestHeaders();
                    headers.put("Accept","image/*");
                    headers.put("Cache-Control","no-cache");
                    headers.put("Content-Type", "image/*");
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Same image-collecting script as in the video holder. Here super runs first, and
                // the script then reports the URLs to this holder's JsObject.
                webView.loadUrl("javascript:(function(){var images = document.getElementsByTagName(\"img\");" +
                        "var imageUrls = new Array(); " +
                        "for(var i=0; i<images.length; i++) {   imageUrls[i] = images[i].src;    images[i].pos = i;  " +
                        "  images[i].onclick = function(){       window.injectedObject.openImage(this.src, this.pos);   }}" +
                        "window.injectedObject.setImageUrls(imageUrls);  })()");
            }
        };
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(webViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient((WebView) webView, webViewClient);
        }
        return webView;
    }

    /**
     * Each start creates a single-thread scheduler. It runs first at once (delay 0) and then every
     * minute. Each run reloads only while the toggle is still selected.
     */
    private void startTimer() {
        if (mStatus != 1) {
            return;
        }
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
        scheduledThreadPool.scheduleAtFixedRate(()->{
            if (expends.isSelected()){
                loadLiveArticle();
            }
        }, 0, 1, TimeUnit.MINUTES);
    }

    private void stopTimer(){
        if (scheduledThreadPool != null){
            // shutdownNow cancels future runs. Clearing the field lets the next startTimer create
            // a fresh scheduler.
            scheduledThreadPool.shutdownNow();
            scheduledThreadPool = null;
        }

    }

    private void loadLiveArticle() {
        HttpHelper.getLiveArticle(new Listener<List<LiveArticle>>() {
            @Override
            public void onResponse(boolean isCache, List<LiveArticle> data) {
                // A null or empty result leaves the current content unchanged. Only the first
                // article is shown, bound under the stored position.
                if (data != null && data.size() > 0) {
                    LiveArticle liveArticle = data.get(0);
                    bind(mStatus, liveArticle);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Bridge called by the page script. It keeps the image URLs from the last loaded page and
     * opens the gallery at the tapped index.
     */
    class JsObject {
        private String[] mImageUrls;

        @JavascriptInterface
        public void setImageUrls(String[] imageUrls) {
            this.mImageUrls = imageUrls;
        }

        @JavascriptInterface
        public void openImage(String imageUrl, int pos) {
            ImagesActivity.showImage(getContext(), mImageUrls, pos);
        }
    }

}
