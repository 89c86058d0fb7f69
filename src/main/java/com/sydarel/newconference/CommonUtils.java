package com.sydarel.newconference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spanned;

import com.sydarel.newsconference.toolbox.http.HttpHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Helpers of the screens: player times, the one "loading" dialog, and document HTML with its images.
 */
public final class CommonUtils {

    private static ProgressDialog sDialog;

    private CommonUtils() {
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows the loading dialog (cancelable), replacing one still showing. */
    public static void showProgressDialog(Context context, String title, String message) {
        dismissProgressDialog();
        sDialog = ProgressDialog.show(context, title, message, true, true);
    }

    public static void dismissProgressDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }

    public static void showDialog(Activity activity, String title, String message) {
        showProgressDialog(activity, title, message);
    }

    public static void dismissDialog() {
        dismissProgressDialog();
    }

    /**
     * A document's HTML as text with its images fetched (through the server setting) and scaled to
     * width. Blocks: call off the main thread.
     */
    public static Spanned htmlWithImages(final Resources resources, String content, final int width) {
        return Html.fromHtml(content, source -> {
            try (InputStream in = new URL(HttpHelper.url(source)).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                drawable.setBounds(0, 0, width, width * bitmap.getHeight() / bitmap.getWidth());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }, null);
    }
}
