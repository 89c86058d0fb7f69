/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which no registry serves: the app's tracing
 * calls land here and record nothing.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NBSWebLoadInstrument {
    public static void setWebViewClient(WebView webView, WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
