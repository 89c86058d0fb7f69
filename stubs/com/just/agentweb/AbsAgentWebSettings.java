/*
 * Stand-in for AgentWeb (com.just.agentweb), a WebView wrapper library that no registry here
 * serves: the base settings for an AgentWeb WebView, which subclasses extend.
 */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings, WebListenerManager {
    private WebSettings webSettings;

    public AbsAgentWebSettings() {
    }

    /** Applies the base settings: scripts, DOM storage and pages fitted to the view. */
    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        return this;
    }

    /** The settings of the WebView last passed to toSetting. */
    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
        return this;
    }

    final void setAgentWeb(AgentWeb agentWeb) {
        bindAgentWebSupport(agentWeb);
    }

    /** Called once the AgentWeb using these settings is built. */
    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);
}
