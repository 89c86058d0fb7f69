/*
 * Object exposed to page JavaScript through a WebView. Its one @JavascriptInterface method can be
 * called from script, and it only shows a long toast using the held Context.
 */
package com.sydarel.newsconference.toolbox;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.just.agentweb.AgentWeb;

public class AndroidJs {
    private Context mContext;
    private AgentWeb mWebAgent;

    public AndroidJs(AgentWeb webAgent, Context context) {
        this.mWebAgent = webAgent;
        this.mContext = context;
    }

    @JavascriptInterface
    public void wjjOpenPhoneAddressBook() {
        Toast.makeText(mContext, "调取成功", Toast.LENGTH_LONG).show();
    }

}
