/*
 * Shows a live article's HTML in a WebView inside a collapsible container, which is opened and
 * closed by tapping the expends text view. The constructor builds the WebView once, and bind
 * reloads its content each time with the stored text-size choice. Link taps inside the page go to
 * FullWebActivity. When a page finishes loading, an injected script hands every img URL to
 * JsObject and makes each image open ImagesActivity at its own index.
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
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.views.info.FullWebActivity;
import com.sydarel.newsconference.views.info.ImagesActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import org.lorvidor.library.list.core.MlHolder;

@NBSInstrumented
public class PlaybackArticleHolder extends MlHolder<LiveArticle> {

    private final TextView expends;
    private final LinearLayout container;
    private final WebView mWebView;
    private int mStatus;

    public PlaybackArticleHolder(ViewGroup parent) {
        super(parent, R.layout.holder_live_article);

        container = (LinearLayout) itemView.findViewById(R.id.expends_container);
        expends = (TextView) itemView.findViewById(R.id.expends_webView);
        // The selected state means the container is open. A tap while selected hides the container
        // and clears the state; a tap while unselected shows it and sets the state.
        expends.setOnClickListener(v -> {
            boolean isSelected = expends.isSelected();

            expends.setSelected(!isSelected);
            if (isSelected) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }
        });
        // The WebView is created in code and added to the container once, so every later bind
        // reuses the same instance.
        mWebView = newWebView();
        container.addView(mWebView);
    }


    @Override
    public void bind(int status, LiveArticle liveArticle) {
        // A null article returns early and leaves the previously loaded page and status in place.
        if (liveArticle == null) {
            return;
        }
        mStatus = status;
        // The stored position indexes AppConfig.TEXT_SIZE_WEB, so it must lie within that array's
        // bounds; for example, position 1 applies the second entry.
        int pos = Storage.getTextSizePos();
        mWebView.getSettings().setTextSize(AppConfig.TEXT_SIZE_WEB[pos]);

        // Each load of the HTML string ends in onPageFinished, which runs the image script again
        // for the new content.
        mWebView.loadDataWithBaseURL(null, liveArticle.getContent(), "text/html", "UTF-8", null);
        mWebView.requestFocus();
    }

    private WebView newWebView() {
        WebView webview = new WebView(getContext());
        webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setSupportZoom(true);
        // The name injectedObject must match window.injectedObject in the injected script, or
        // image taps and the URL list never reach JsObject.
        webview.addJavascriptInterface(new JsObject(), "injectedObject");
        NBSWebViewClient nbsWebViewClient = new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FullWebActivity.webLink(getContext(), url, " ");
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.getRequestHeaders().put("Accept", "image/*");
                    request.getRequestHeaders().put("Cache-Control", "no-cache");
                    request.getRequestHeaders().put("Content-Type", "image/*");
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hook image clicks in the page and hand the image URLs to the JS interface
                webview.loadUrl("javascript:(function(){var images = document.getElementsByTagName(\"img\");var imageUrls = new Array(); for(var i=0; i<images.length; i++) {   imageUrls[i] = images[i].src;    images[i].pos = i;    images[i].onclick = function(){       window.injectedObject.openImage(this.src, this.pos);   }}window.injectedObject.setImageUrls(imageUrls);  })()");
            }
        };
        if (!(webview instanceof WebView)) {
            webview.setWebViewClient(nbsWebViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient((WebView) webview, nbsWebViewClient);
        }
        return webview;
    }

    /**
     * Receives calls from the page script. setImageUrls must run before openImage, because
     * openImage passes the stored array and the tapped index to ImagesActivity; for example,
     * tapping the third img sends pos 2.
     */
    class JsObject {
        private String[] mImageUrls;

        @JavascriptInterface
        public void setImageUrls(String[] imageUrls) {
            mImageUrls = imageUrls;
        }

        @JavascriptInterface
        public void openImage(String img, int pos) {
            ImagesActivity.showImage(getContext(), mImageUrls, pos);
        }
    }
}
