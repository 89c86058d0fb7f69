/*
 * Keyed string store used by requests: toKey turns a url into the Integer key for put and get.
 */
package org.lorvidor.library.http.core;

import android.content.Context;

public interface Cache {

    String put(Integer key, String value);

    String get(Integer key);

    long getSize();

    void clearAll();

    Integer toKey(String url);

    Context getContext();
}
