/*
 * Holds one process-wide Volley request queue and a lazily built image loader backed by a disk
 * image cache. init(Context) must run first: it stores the context and replaces any running queue
 * with a new one that has a 10 MiB disk cache. Until then, getRequestQueue, addToRequestQueue and
 * getImageLoader throw IllegalStateException.
 */
package org.lorvidor.library.http.module.volley;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ISingleton {
    private static ISingleton mInstance = null;
    /**
     * Static, so ISingleton.getRequestQueue works without the instance; getInstance only guards
     * creation of the wrapper object.
     */
    private static RequestQueue mRequestQueue = null;
    private ImageLoader mImageLoader;
    private DiskLruImageCache mImageCache;
    private static Context mCtx;
    private static final int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private static final Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    private static final int DISK_IMAGECACHE_QUALITY = 100;

    private ISingleton() {
    }

    public static synchronized ISingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ISingleton();
        }

        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }


    /**
     * 获取缓存的key
     */
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        // Puts the size before the url: url "a.png" with 100 and 200 gives "#W100#H200a.png".
        // Length plus 12 is only the starting capacity, and the builder grows if the numbers are
        // longer.
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append(url).toString();
    }

    public ImageLoader.ImageCache getBitmapCache() {
        // Returns null until init(Context) has stored a context; once created, the cache is kept
        // across later init calls.
        if (mImageCache == null && mCtx != null) {
            mImageCache = new DiskLruImageCache(mCtx, mCtx.getPackageName(),
                    DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
                    DISK_IMAGECACHE_QUALITY);

        }
        return mImageCache;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(),
                    getBitmapCache());
        }
        return mImageLoader;
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }

    public RequestQueue init() {
        // Builds a queue only when a context is stored and no queue exists; otherwise it returns
        // the current queue, which may be null.
        if (mRequestQueue == null && mCtx != null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    public RequestQueue init(Context context) {
        ISingleton.mCtx = context;
        if (mRequestQueue != null) {
            // Stopping the old queue ends its dispatchers; mImageLoader is dropped because it
            // holds the old queue and is rebuilt on next use.
            mRequestQueue.stop();
            mImageLoader = null;
        }
        int MAX_CACHE = 10 * 1024 * 1024;
        DiskBasedCache cache = new DiskBasedCache(mCtx.getCacheDir(), MAX_CACHE);
        BasicNetwork network = new BasicNetwork(new HurlStack());

        mRequestQueue = new RequestQueue(cache, network);
        mRequestQueue.start();
        return mRequestQueue;
    }
}
