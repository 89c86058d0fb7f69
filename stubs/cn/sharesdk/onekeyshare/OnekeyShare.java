/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare), which this build does not
 * have. It collects what is to be shared; show() tells the user that sharing is not available and
 * reports that to the callback as an error.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    /** The action code ShareSDK reports for a share. */
    private static final int ACTION_SHARE = 9;

    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Toast.makeText(context, "分享功能不可用", Toast.LENGTH_SHORT).show();
        final PlatformActionListener target = callback;
        if (target == null) {
            return;
        }
        final Throwable error = new UnsupportedOperationException(
                "sharing \"" + params.get("title") + "\" is not available in this build");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(null, ACTION_SHARE, error);
            }
        });
    }
}
