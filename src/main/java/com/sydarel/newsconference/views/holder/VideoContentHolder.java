/*
 * Shows a news item's header (title, date and a source line) and up to two HTML bodies in one list
 * row. The summary web view is attached in the constructor. The content web view and a divider
 * image are added by bind only when the column id matches one fixed value. Both web views come
 * from newWebView: links to other hosts open FullWebActivity, and after each page loads, injected
 * script reports the page's image URLs to a JsObject bridge, so tapping an image opens
 * ImagesActivity at that index. The shared progress bar starts visible and is hidden when a web
 * view reports full progress.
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
import android.widget.ImageView;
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
 * 视频详情
 */
@NBSInstrumented
public class VideoContentHolder extends MlHolder<News> {

    private final TextView title;
    private final TextView time;
    private final TextView from;
    private final ProgressBar mProgressView;

    private final WebView mSummaryWebView;
    private final WebView mContentWebView;
    private final ImageView imageView;
    /**
     * Column id supplied by the caller. bind compares it with a single fixed value, and only that
     * column gets the full content body below the summary.
     */
    private String cmColumnid="";

    public VideoContentHolder(ViewGroup parent,String cmColumnid) {
        super(parent, R.layout.holder_info_article);
        this.cmColumnid=cmColumnid;

        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        from = (TextView) itemView.findViewById(R.id.from);
        mProgressView = (ProgressBar) itemView.findViewById(R.id.progressBar);

        // Only the summary view is attached here. The content view and divider stay detached until
        // a bind in the matching column adds them, so other columns show just the header and
        // summary.
        mSummaryWebView = newWebView();
        mContentWebView = newWebView();
        imageView=newImageView();
        ((LinearLayout) itemView).addView(mSummaryWebView);

        // The bar stays visible until either web view's chrome client reports progress of 100.
        showProgress(true);
    }

    @Override
    public void bind(int i, News data) {
        if (data == null) {
            return;
        }
        title.setText(data.getTitle());
        time.setText(data.getDate());
        String author = data.getAuthor();
        // The literal string "null" is treated like an empty author, so the source line is
        // formatted with a blank name rather than showing the word.
        if (TextUtils.isEmpty(author) || "null".equals(author)) {
            author = "";
        }
        String text = getContext().getResources().getString(R.string.audio_listen_text_source, author);
        from.setText(text);

        // The stored position indexes AppConfig.TEXT_SIZE_WEB. The same size goes to both views so
        // the summary and body text match.
        int pos = Storage.getTextSizePos();
        mSummaryWebView.getSettings().setTextSize(AppConfig.TEXT_SIZE_WEB[pos]);
        mContentWebView.getSettings().setTextSize(AppConfig.TEXT_SIZE_WEB[pos]);

        String detail = data.getContent();
        String summary = data.getSummary();
        //加载导语
        if(!TextUtils.isEmpty(summary)){
            // Loading with a fixed base URL lets relative links and images resolve against that
            // host. Links on that host are then kept in the view by shouldOverrideUrlLoading.
            mSummaryWebView.loadDataWithBaseURL("http://s.scio.gov.cn/",summary,"text/html","utf-8",null);
            mSummaryWebView.requestFocus();
        }
        //加载全文
        if (!TextUtils.isEmpty(detail)&&"spzl/djzw/".equals(cmColumnid)) {

                // The getParent checks keep a rebind from adding the same view twice, because
                // adding a view that already has a parent throws IllegalStateException.
                if (imageView.getParent() == null) ((LinearLayout) itemView).addView(imageView);
                if (mContentWebView.getParent() == null) ((LinearLayout) itemView).addView(mContentWebView);

            // Wrapper page whose placeholder token is replaced by the item's detail HTML in the
            // next step.
            String htmlTemplate="<!DOCTYPE html>\n"+
                    "<html>\n"+
                    "\n"+
                    "<head>\n"+
                    "    <meta charset=\"utf-8\">\n"+
                    "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=0\">\n"+
                    "    <title></title>\n"+
                    "   \n"+
                    "</head>\n"+
                    "\n"+
                    "<body>\n"+
                    "guoxinWeb"+
                    "</div></body>\n"+
                    "\n"+
                    "</html>";

            // Every img tag gets an inline full-width style, and every height="100%" attribute is
            // removed. For example, <img src="a.jpg" height="100%"> becomes <img
            // style="width:100%;"src="a.jpg" >, so the image scales to the column width.
            detail = htmlTemplate.replace("guoxinWeb", detail.replaceAll("<img ", "<img  style=\"width:100%;\"").replaceAll("height=\"100%\"",""));

            //修改样式
            String head = "</head>";
            // The asset stylesheet link is inserted before each </head>. The template supplies
            // one, so the link ends up last in the head and its rules follow the page's own head
            // content.
            String defineStyle = "<link href=\"file:///android_asset/myfont.css\" rel=\"stylesheet\" type=\"text/css\"/>";
            detail = detail.replace(head, defineStyle + "\n" + head);
            mContentWebView.loadDataWithBaseURL("http://s.scio.gov.cn/",detail,"text/html","utf-8",null);
            mContentWebView.requestFocus();
        }
    }
    /**
     * Divider drawn between summary and content, centered and capped at 35 pixels high, with view
     * bounds adjusted to the drawable.
     */
    private ImageView newImageView(){
        ImageView imageView=new ImageView(itemView.getContext());
        imageView.setImageResource(R.drawable.shape_line);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(35);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }

    /**
     * Both web views are built here. The layout params fill the width and wrap the content height,
     * and the negative top margin of 10 pulls each view up against the view above it.
     */
    private WebView newWebView() {
        WebView webView = new WebView(itemView.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,-10,0,0);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        // The bridge name must match the one used by the script in onPageFinished. Each web view
        // gets its own JsObject, so the summary's images and the content's images are kept in
        // separate lists.
        webView.addJavascriptInterface(new JsObject(), "injectedObject");
        NBSWebViewClient webViewClient = new NBSWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs containing the base host are left to the default client. Any other URL
                // opens FullWebActivity with a blank title, and returning true stops this view
                // from navigating.
                if(url.contains("http://s.scio.gov.cn")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }else {
                    FullWebActivity.webLink(getContext(), url, " ");
                    return true;
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // The script stores each img element's index on the element and collects its src
                // in document order. It hands that array to setImageUrls. A tap then calls
                // openImage with the element's index, which points into the same array.
                webView.loadUrl("javascript:(function(){var images = document.getElementsByTagName(\"img\");" +
                        "var imageUrls = new Array(); " +
                        "for(var i=0; i<images.length; i++) {   imageUrls[i] = images[i].src;    images[i].pos = i;  " +
                        "  images[i].onclick = function() {       window.injectedObject.openImage(this.src, this.pos);   }}" +
                        "window.injectedObject.setImageUrls(imageUrls);  })()");

                super.onPageFinished(view, url);
            }
        };
        if (!(webView instanceof WebView)) {
            webView.setWebViewClient(webViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient((WebView) webView, webViewClient);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only completion hides the bar. Because both views share one bar, the first to
                // reach 100 hides it.
                if (newProgress >= 100) {
                    showProgress(false);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        return webView;
    }

    /**
     * Releases both web views. A destroyed WebView cannot load content again, so bind must not run
     * on this holder afterwards.
     */
    public void detached() {
        if (mSummaryWebView != null) {
            mSummaryWebView.destroy();
        }
        if(mContentWebView!=null){
            mContentWebView.destroy();
        }
    }

    /**
     * Visibility is set at once and again when the animation ends. Alpha fades to 1 or 0 over the
     * system's short animation duration.
     */
    private void showProgress(final boolean show) {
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
     * Receives calls from page script. It keeps the image URL list from the last page that
     * finished loading in its web view.
     */
    class JsObject {
        private String[] mImageUrls;

        @JavascriptInterface
        public void setImageUrls(String[] imageUrls) {
            this.mImageUrls = imageUrls;
        }

        @JavascriptInterface
        public void openImage(String imageUrl, int pos) {
            // The gallery gets the whole URL list and opens at pos. The imageUrl argument is not
            // used to pick the image.
            ImagesActivity.showImage(getContext(), mImageUrls, pos);
        }
    }

}
