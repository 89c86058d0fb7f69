/*
 * Hooks that a Request backend calls with the body or the error of a finished call, plus access to
 * its cache.
 */
package org.lorvidor.library.http.core;

public interface Callback {

    void onResponse(Response response, String url, String json);

    void onError(Response response, String url, int code, String json);

    Cache getCache();
}
