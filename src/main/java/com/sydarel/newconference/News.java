/*
 * Application entry point: on process start it calls ServiceStarter with this application, then
 * initializes AppSettings with the application context.
 */
package com.sydarel.newconference;

import android.app.Application;

import com.sydarel.newconference.util.AppSettings;
import com.sydarel.newconference.util.ServiceStarter;

public class News extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initServices();
    }

    private void initServices() {
        ServiceStarter.start(this);
        AppSettings.init(this.getApplicationContext());
    }
}
