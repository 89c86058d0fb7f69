package com.sydarel.lib.http;

/**
 * HTTP Manager Interface
 */

public interface HttpManager {
    <T> void doGet(Params params, Response<T> response);

    <T> void doPost(Params params, Response<T> response);
}
