/*
 * Passes the raw response body to the listener as the result, with no parsing.
 */
package org.lorvidor.library.http.core.response;

import org.lorvidor.library.http.core.response.base.AbstractResponse;
import org.lorvidor.library.http.core.response.base.Listener;

public class StringResponse extends AbstractResponse<String> {

    public StringResponse(Listener<String> listener) {
        super(listener);
    }

    public StringResponse(boolean isCache, Listener<String> listener) {
        super(isCache, listener);
    }

    /**
     * Never throws, so the PARSE error cannot occur; success has already rejected empty bodies
     * before this runs.
     */
    @Override
    public String parseData(String data) {
        return data;
    }
}
