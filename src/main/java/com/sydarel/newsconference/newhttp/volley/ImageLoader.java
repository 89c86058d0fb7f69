package com.sydarel.newsconference.newhttp.volley;

import org.lorvidor.library.http.module.volley.ISingleton;

/**
 * Version H's name for the app's Volley holder ({@link ISingleton}), as its screens load images through it.
 */
public class ImageLoader {

    public static ISingleton getInstance() {
        return ISingleton.getInstance();
    }
}
