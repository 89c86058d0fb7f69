/*
 * Fixed error codes from 4000 upward, each paired with a message, for failures such as null data
 * or a json parse error.
 */
package org.lorvidor.library.http.core;

public enum Error {

    UNKNOWN(4000, "unknown exception!"),
    NULL(4001, "null!"),
    PARSE(4002, "json parse error!");

    public int code;
    public String message;

    Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
