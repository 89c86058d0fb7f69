package com.galdeza.libs.util.data.network;

/**
 * Result of a galdeza library operation: a state code (negative for failures), a message and the
 * object concerned, if any.
 */
public interface Callback {
    void onState(int what, String message, Object obj);
}
