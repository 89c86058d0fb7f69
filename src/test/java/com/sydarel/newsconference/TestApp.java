package com.sydarel.newsconference;

import android.support.v4.content.FileProvider;

import com.facebook.soloader.SoLoader;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric's host part: the app under a JVM, which has no native library folder for Fresco's
 * SoLoader (Robolectric uses a class named Test + the Application's name in its package).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        // FileProvider keeps the roots of its authority in a static cache, but each test has its own
        // data folders: every test's app starts with an empty cache.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        super.onCreate();
    }
}
