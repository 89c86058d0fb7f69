package com.sydarel.newconference.activity;

import android.content.Intent;

/** Ends the splash screen: opens the main screen in its place. */
final class SplashTimeoutTask implements Runnable {

    private final SplashActivity activity;

    SplashTimeoutTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
