package com.sydarel.newsconference;

import android.app.Application;

import com.sydarel.newsconference.toolbox.storage.Storage;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Storage.initialize(this);
    }
}
