/*
 * Per-request handler that the caller supplies: it parses and receives the body or an error, and
 * carries a cache flag and a cached body that the callback reads and writes.
 */
package org.lorvidor.library.http.core;

public interface Response<N> {

    N parseData(String json) throws Exception;

    void success(String json);

    void error(int code, String message);

    String getCache();

    void setCache(String json);

    boolean isCache();

    void setIsCache(boolean cache);
}
