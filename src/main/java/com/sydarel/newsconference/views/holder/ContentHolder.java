/*
 * Binds one news item into a card whose header shows the title, date and source, and whose body is
 * a WebView built in code and appended to the card's root layout. bind either wraps the article
 * HTML in a page template with full-width images and a local stylesheet, or loads the bare summary
 * when there is no content. When a page finishes, an injected script passes every image URL to the
 * JsObject bridge and makes each image open the image viewer at its index. Links to other hosts go
 * to a separate web screen, the progress bar hides once loading reaches 100, and detached destroys
 * the WebView.
 */
package com.sydarel.newsconference.views.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.conf.AppConfig;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.views.info.FullWebActivity;
import com.sydarel.newsconference.views.info.ImagesActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import org.lorvidor.library.list.core.MlHolder;

/**
 * 资讯详情卡片
 */
@NBSInstrumented
public class ContentHolder extends MlHolder<News> {

    private final TextView title;
    private final TextView time;
    private final TextView from;
    /**
     * Created in code by newWebView rather than from the layout; the constructor appends it to the
     * root, which must be a LinearLayout for the cast to hold.
     */
    private final WebView mWebView;
    private final ProgressBar mProgressView;

    public ContentHolder(ViewGroup parent) {
        super(parent, R.layout.holder_info_article);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.time = (TextView) itemView.findViewById(R.id.time);
        this.from = (TextView) itemView.findViewById(R.id.from);
        mProgressView = (ProgressBar) itemView.findViewById(R.id.progressBar);

        mWebView = newWebView();

        ((LinearLayout) itemView).addView(mWebView);

        // The spinner shows from creation until the WebChromeClient reports a progress of 100.
        showProgress(true);
        // detached() destroys the WebView, so a row that left the window is never bound again.
        setIsRecyclable(false);
    }

    @Override
    public void bind(int position, News news) {
        // A null item leaves the card as it was.
        if (news == null) {
            return;
        }
        title.setText(news.getTitle());
        time.setText(news.getDate());
        String author = news.getAuthor();
        // An empty author or the literal text null becomes blank before it is formatted into the
        // source line.
        if (TextUtils.isEmpty(author) || "null".equals(author)) {
            author = "";
        }
        String source = getContext().getResources().getString(R.string.audio_listen_text_source, author);
        from.setText(source);
        // The stored text-size index picks a preset from TEXT_SIZE_WEB; an index past the end of
        // the array would throw.
        int textSizePos = Storage.getTextSizePos();
        mWebView.getSettings().setTextSize(AppConfig.TEXT_SIZE_WEB[textSizePos]);
        String text = news.getContent();
        // Without content the summary is loaded as is, with no template, image styling or
        // stylesheet.
        if (TextUtils.isEmpty(text)) {
            text = news.getSummary();
            mWebView.loadDataWithBaseURL("http://s.scio.gov.cn/", text, "text/html", "utf-8", null);
            mWebView.requestFocus();
        } else {
            // The placeholder token in the body is replaced with the article HTML below.
            String htmlTemplate = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "\n" +
                    "<head>\n" +
                    "    <meta charset=\"utf-8\">\n" +
                    "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=0\">\n" +
                    "    <title></title>\n" +
                    "   \n" +
                    "</head>\n" +
                    "\n" +
                    "<body>\n" +
                    "guoxinWeb" +
                    "</div>" +
                    "</body>\n" +
                    "\n" +
                    "</html>";

            // Every img tag gets an inline full-width style, and any height="100%" attribute is
            // dropped, so images size to the column width.
            text = text.replaceAll("<img ", "<img  style=\"width:100%;\"");
            text = text.replaceAll("height=\"100%\"", "");
            // After the content is substituted, a link to the packaged myfont.css asset is
            // inserted before the closing head tag.
            text = htmlTemplate.replace("guoxinWeb", text)
                    .replace("</head>",
                            "<link href=\"file:///android_asset/myfont.css\" rel=\"stylesheet\" type=\"text/css\"/>\n</head>");
            // With the site host as the base URL, relative links and images resolve against it;
            // that same address is what shouldOverrideUrlLoading checks for.
            mWebView.loadDataWithBaseURL("http://s.scio.gov.cn/", text, "text/html", "utf-8", null);
            mWebView.requestFocus();
        }
    }

    private WebView newWebView() {
        WebView wb = new WebView(itemView.getContext());
        wb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wb.getSettings().setDefaultTextEncodingName("UTF-8");
        wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript must be on for the image-click script and for the injectedObject bridge added
        // below.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setPluginState(WebSettings.PluginState.ON);
        wb.getSettings().setSupportZoom(true);
        wb.addJavascriptInterface(new JsObject(), "injectedObject");
        NBSWebViewClient client = new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs containing the site address keep the default handling; any other URL opens
                // in FullWebActivity, and returning true stops this WebView from loading it.
                if (url.contains("http://s.scio.gov.cn")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // 站外链接交给独立的网页页面打开
                    FullWebActivity.webLink(getContext(), url, " ");
                    return true;
                }
            }

            // After each load the script numbers every img, wires its click to openImage, then
            // passes the whole URL array to setImageUrls; for example, a tap on the third image
            // calls openImage with pos 2.
            @Override
            public void onPageFinished(WebView view, String url) {
                // 为页面中的图片注册点击事件，点击后打开图片浏览
                wb.loadUrl("javascript:(function(){"
                        + "var images = document.getElementsByTagName(\"img\");"
                        + "var imageUrls = new Array(); "
                        + "for(var i=0; i<images.length; i++) {   "
                        + "imageUrls[i] = images[i].src;    "
                        + "images[i].pos = i;    "
                        + "images[i].onclick = function() {       window.injectedObject.openImage(this.src, this.pos);   }}"
                        + "window.injectedObject.setImageUrls(imageUrls);  })()");
                super.onPageFinished(view, url);
            }
        };
        if (!(wb instanceof WebView)) {
            wb.setWebViewClient(client);
        } else {
            // The client is registered through the tracing agent's helper rather than set
            // directly.
            NBSWebLoadInstrument.setWebViewClient((WebView) wb, client);
        }


        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A progress of 100 means loading is done, so the spinner goes away; lower values
                // leave it showing.
                if (newProgress >= 100) {
                    showProgress(false);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        return wb;
    }

    /**
     * After this call mWebView must not be used again, so no bind may follow it.
     */
    public void detached() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    private void showProgress(final boolean show) {
        // Visibility is set at once and again when the alpha animation ends, which runs over the
        // platform's short animation time.
        int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Bridge exposed to page script as injectedObject; only its JavascriptInterface methods can be
     * called from the page.
     */
    class JsObject {

        private String[] mImageUrls;

        @JavascriptInterface
        public void setImageUrls(String[] imageUrls) {
            // Set by the script at the end of onPageFinished, after the click handlers are
            // installed, and replaced on each page load.
            mImageUrls = imageUrls;
        }

        @JavascriptInterface
        public void openImage(String imageUrl, int pos) {
            // pos indexes into mImageUrls, so the viewer receives the whole list and opens at the
            // tapped image; imageUrl itself is not passed on.
            ImagesActivity.showImage(getContext(), mImageUrls, pos);
        }
    }
}
