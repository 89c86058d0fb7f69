package com.sydarel.newconference.util;

import android.content.Context;

import org.lorvidor.library.http.module.volley.ISingleton;

/**
 * Starts the app's background services once per process: the Volley request queue (its network and
 * cache threads) that ApiClient and the image loader send through.
 */
public final class ServiceStarter {

    private ServiceStarter() {
    }

    public static void start(Context context) {
        ISingleton.getInstance().init(context.getApplicationContext());
    }
}
