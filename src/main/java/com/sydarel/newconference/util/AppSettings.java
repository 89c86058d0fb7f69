package com.sydarel.newconference.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.sydarel.newsconference.toolbox.http.HttpHelper;

import org.lorvidor.library.http.module.volley.ISingleton;

/**
 * The settings the screens share, made once per process (News): the image loader over the request
 * queue and its disk cache, which image addresses reach through the server setting.
 */
public class AppSettings {

    private static AppSettings sInstance;
    private ImageLoader imageLoader;

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSettings();
        }
        return sInstance;
    }

    /** Opens the image cache (the splash screen waits for it). */
    public void init() {
        getImageLoader();
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(ISingleton.getRequestQueue(), ISingleton.getInstance().getBitmapCache()) {
                @Override
                protected Request<Bitmap> makeImageRequest(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, String cacheKey) {
                    return super.makeImageRequest(HttpHelper.url(url), maxWidth, maxHeight, scaleType, cacheKey);
                }
            };
        }
        return imageLoader;
    }
}
