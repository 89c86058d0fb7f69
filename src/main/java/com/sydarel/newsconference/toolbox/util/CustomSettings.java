/*
 * Configures the WebView used through AgentWeb: once the library's defaults are applied, it
 * overrides layout, zoom, caching, storage, script and user-agent settings. When an activity is
 * given, downloads are routed to an external viewer instead of the supplied listener.
 */
package com.sydarel.newsconference.toolbox.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebListenerManager;

public class CustomSettings extends AbsAgentWebSettings {
    /**
     * May be null; setDownloader then keeps the library's own handling with the listener it was
     * given.
     */
    private Activity activity;

    public CustomSettings(Activity activity) {
        this.activity = activity;
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // Runs the base setup first, so every setter below overrides what it set.
        super.toSetting(webView);
        WebSettings settings = getWebSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // 禁止访问本地文件
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with LOAD_NO_CACHE above, pages always come from the network, while images are
        // not fetched from the network as long as this block stays on.
        settings.setBlockNetworkImage(true);

        settings.setDomStorageEnabled(true);    // H5(APP的缓存方案)
        settings.setDatabaseEnabled(false);     // HTML5数据库的支持
        settings.setAppCacheEnabled(false);     // 是否开启H5(APPCache)缓存功能

        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);

        // Appends a fixed marker to the default agent string, so each request from this view
        // carries it.
        settings.setUserAgentString(settings.getUserAgentString() + "; app/plat_a");

        // setMixedContentMode exists only from API 21; older versions keep their default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return this;
    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener listener) {
        if (activity == null) {
            return super.setDownloader(webView, listener);
        } else {
            // The listener passed in is replaced: a download link is handed to an app that can
            // open the URL, and nothing is downloaded inside this view.
            return super.setDownloader(webView, new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(uri);
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void bindAgentWebSupport(AgentWeb agentWeb) {

    }
}
