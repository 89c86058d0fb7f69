/*
 * Callback for a parsed result with a cache flag, or for an error code and message.
 */
package org.lorvidor.library.http.core.response.base;

public interface Listener<N> {
    void onResponse(boolean isCache, N response);

    void onError(int code, String msg);
}
