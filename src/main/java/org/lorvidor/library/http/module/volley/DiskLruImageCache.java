package org.lorvidor.library.http.module.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Volley image cache on disk: bitmaps are compressed with the given format and quality into an LRU
 * cache of at most diskCacheSize bytes in the app cache directory under uniqueName.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private DiskLruCache mDiskCache;
    private final Bitmap.CompressFormat mCompressFormat;
    private final int mCompressQuality;

    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
                             Bitmap.CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
        try {
            mDiskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName),
                    APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        if (mDiskCache == null) {
            return null;
        }
        try {
            DiskLruCache.Value value = mDiskCache.get(createKey(url));
            return value == null ? null : BitmapFactory.decodeFile(value.getFile(0).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (mDiskCache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskCache.edit(createKey(url));
            if (editor == null) {
                return; // another edit of this key is in progress
            }
            try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
                if (bitmap.compress(mCompressFormat, mCompressQuality, out)) {
                    out.close();
                    editor.commit();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
        }
    }

    /**
     * Volley's keys ("#W..#H..#S..url") are not valid file names, so the entry is named by the
     * key's MD5 in hex.
     */
    private static String createKey(String url) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
