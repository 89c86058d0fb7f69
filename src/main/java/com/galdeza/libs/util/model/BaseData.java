package com.galdeza.libs.util.model;

/**
 * The fields every answer of the video platform carries: errorCode "0" is success, any other code
 * comes with an errorMessage telling why the request was refused.
 */
public class BaseData {
    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
