package com.sydarel.lib.http;

import org.lorvidor.library.http.core.Params;

/**
 * HTTP Manager Interface
 */

public interface HttpManager {
    <T> void doGet(Params params, Response<T> response);

    <T> void doPost(Params params, Response<T> response);
}
