package com.galdeza.libs.user.model;

/**
 * The result of every account-service call: errorCode "0" is success, any other code comes with
 * an errorMessage telling why the server refused.
 */
public class ErrorMessage {
    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
