package com.sydarel.newsconference.newhttp.bean.base;

/**
 * Base of the older API's replies: code "0" is success, error the message otherwise.
 */
public class BaseResponse {

    protected String code;
    protected String error;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
