/*
 * Unchecked exception the library throws for setup and usage errors, such as a missing context,
 * url or initialization.
 */
package org.lorvidor.library.http;

public class MlException extends RuntimeException {

    public MlException() {
    }

    public MlException(String detailMessage) {
        super(detailMessage);
    }

    public MlException(String message, Throwable cause) {
        super(message, cause);
    }
}
