package com.sydarel.newsconference.newhttp.volley;

import org.lorvidor.library.http.module.volley.ISingleton;

/**
 * Version H's name for the app's Volley holder ({@link ISingleton}: its request queue and image loader).
 */
public class VolleyManager {

    public static ISingleton getInstance() {
        return ISingleton.getInstance();
    }
}
