/*
 * Stand-in for AgentWeb (com.just.agentweb), a WebView wrapper library that no registry here
 * serves: installs the listeners of the WebView AgentWeb creates.
 */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}
