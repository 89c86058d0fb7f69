package com.sydarel.newsconference;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's host part: the app under a JVM, which has no native library folder for Fresco's
 * SoLoader (Robolectric uses a class named Test + the Application's name in its package).
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
