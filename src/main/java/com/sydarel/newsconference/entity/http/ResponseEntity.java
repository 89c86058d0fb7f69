package com.sydarel.newsconference.entity.http;

/**
 * Base of the main version's replies: code 0 is success.
 */
public class ResponseEntity {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
