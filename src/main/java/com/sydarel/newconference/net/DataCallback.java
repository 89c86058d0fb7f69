package com.sydarel.newconference.net;

import java.util.List;

/**
 * Receives the list a server call answered (on the main thread); errors go to the call's Volley
 * Response.ErrorListener.
 */
public interface DataCallback<T> {
    void onDataLoaded(List<T> data);
}
