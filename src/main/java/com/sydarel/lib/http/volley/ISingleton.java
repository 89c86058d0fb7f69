/*
 * Holds one process-wide Volley request queue plus a lazily built image cache and ImageLoader.
 * init(Context) must run first, because it records the context and builds and starts the queue.
 * Until then, getRequestQueue, addToRequestQueue and getImageLoader throw IllegalStateException.
 * The queue and context are static, so every caller shares them.
 */
package com.sydarel.lib.http.volley;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ISingleton
{
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100; // PNG is lossless so
														// quality is ignored
														// but must be provided

	public static String getCacheKey(String url, int maxWidth, int maxHeight)
	{
		return new StringBuilder(url.length() + 12).append("#W")
				.append(maxWidth).append("#H").append(maxHeight).append(url)
				.toString();
	}

	private DiskLruImageCache mImageCache;
	private ImageLoader mImageLoader;

	private static ISingleton mInstance;
	private static Context mCtx;
	private static RequestQueue mRequestQueue;

	private ISingleton()
	{
	}

	public static synchronized ISingleton getInstance()
	{
		if (mInstance == null)
			mInstance = new ISingleton();

		return mInstance;
	}

	public static RequestQueue getRequestQueue()
	{
		if (mRequestQueue != null)
		{
			return mRequestQueue;
		} else
		{
			throw new IllegalStateException("Not initialized");
		}
	}

	public <T> void addToRequestQueue(Request<T> req)
	{
		getRequestQueue().add(req);
	}

	public ImageLoader.ImageCache getBitmapCache()
	{
		// Returns null while no context has been recorded by init(Context).
		if (mImageCache == null && mCtx != null)
		{
			mImageCache = new DiskLruImageCache(mCtx,
					mCtx.getPackageName(), DISK_IMAGECACHE_SIZE,
					DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);
		}
		return mImageCache;
	}

	public ImageLoader getImageLoader()
	{
		if (mImageLoader == null)
		{
			mImageLoader = new ImageLoader(getRequestQueue(),
					getBitmapCache());
		}
		return mImageLoader;
	}

	public RequestQueue init()
	{
		// Builds a default queue only when a context exists, and mCtx is assigned only by
		// init(Context); otherwise it returns the current queue, which may be null.
		if (mRequestQueue == null && mCtx != null)
		{
			mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
		}

		return mRequestQueue;
	}

	/**
	 * Each call builds and starts a new queue and replaces the stored one; responses are cached in
	 * the app cache directory, capped at 10 MB.
	 */
	public RequestQueue init(Context ctx)
	{
		mCtx = ctx;
		DiskBasedCache cache = new DiskBasedCache(mCtx.getCacheDir(), 10 * 1024 * 1024); // 10MB
																		// cap
		HurlStack stack = new HurlStack();
		BasicNetwork network = new BasicNetwork(stack);
		mRequestQueue = new RequestQueue(cache, network);
		mRequestQueue.start();

		return mRequestQueue;
	}

}
