/*
 * Sends GET and POST as Volley string requests on the shared ISingleton queue. Each body or
 * failure goes to the inherited getCallback, together with the caller's Response and the url. GET
 * uses the full url from params.toUrl(); POST targets params.getUrl() and sends params.getParams()
 * as its form body. File upload throws.
 */
package org.lorvidor.library.http.module.volley;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.lorvidor.library.http.core.Cache;
import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.core.Request;
import org.lorvidor.library.http.core.Response;

public class VolleyRequest extends Request {

    public VolleyRequest(Cache cache) {
        super(cache);
    }

    @Override
    public void doGet(final Params params, final Response callback) {
        _doGet(params, callback);
    }

    @Override
    public void doPost(final Params params, final Response callback) {
        _doPost(params, callback);
    }


    @Override
    public void uploadFile(Params params, Response callback) {
        throw new RuntimeException("unimplemented!");
    }

    private void _doGet(final Params params, final Response callback) {
        final String url = params.toUrl();

        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Delivered on the main thread, the delivery target of a queue built in
                // ISingleton.init.
                getCallback().onResponse(callback, url, response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // -1 stands in for the code, as none is read from the VolleyError; the message can
                // be null, as for a timeout.
                getCallback().onError(callback, url, -1, error.getMessage());
            }
        });

        // Throws IllegalStateException if ISingleton.init(Context) has not run.
        ISingleton.getRequestQueue().add(mStringRequest);
    }

    private void _doPost(final Params params, final Response callback) {
        final String url = params.getUrl();
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                getCallback().onResponse(callback, url, response);
            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getCallback().onError(callback, url, -1, error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return params.getParams();
            }
        };

        ISingleton.getRequestQueue().add(mStringRequest);
    }

}
