/*
 * Implements HttpManager by running GET and POST calls as Volley string requests on the queue
 * returned by ISingleton.getRequestQueue(), which must be set up beforehand. Each request's
 * response text goes to the callback's success method, and any Volley error's message goes to its
 * error method. GET params travel in the query string, and POST params travel as a form body. The
 * class is a lazily created singleton.
 */
package com.sydarel.lib.http.volley;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.sydarel.lib.http.HttpManager;
import org.lorvidor.library.http.core.Params;
import org.lorvidor.library.http.module.volley.ISingleton;
import com.sydarel.lib.http.Response;

import java.util.Map;

public class VolleyHttpManager implements HttpManager {
    private static VolleyHttpManager mInstance;

    private VolleyHttpManager() {

    }

    private void _doGet(final Params params, final Response callback) {
        String url = toUrl(params);
        StringRequest stringRequest = new StringRequest(0 /* GET */, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.success(response);
                    }

                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage() may be null, so callback.error must cope with a null
                        // argument.
                        callback.error(error.getMessage());
                    }
                });

        ISingleton.getRequestQueue().add(stringRequest);
    }

    private void _doPost(final Params params, final Response callback) {
        StringRequest request = new StringRequest(
                1 /* POST */,
                params.getUrl(),
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.success(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.error(error.getMessage());
                    }
                }
        ) {
            // Volley form-encodes this map as the POST body; a null map sends no body.
            @Override
            protected Map<String, String> getParams() {
                return params.getParams();
            }
        };

        ISingleton.getRequestQueue().add(request);
    }

    public static synchronized VolleyHttpManager getInstance() {
        if (mInstance == null)
            mInstance = new VolleyHttpManager();

        return mInstance;
    }

    /**
     * Appends each param as an encoded query parameter in the map's iteration order, so a URL
     * /items with {page: 2} becomes /items?page=2; a null map leaves the URL unchanged.
     */
    private String toUrl(Params params) {
        Uri.Builder builder = Uri.parse(params.getUrl()).buildUpon();

        if (params.getParams() != null) {
            for (Map.Entry<String, String> param : params.getParams()
                    .entrySet())
                builder.appendQueryParameter(param.getKey(),
                        param.getValue());
        }

        return builder.toString();
    }

    /**
     * The type parameter plays no part here, since the callback always gets the raw response text.
     */
    @Override
    public <T> void doGet(Params params, Response<T> callback) {
        _doGet(params, callback);
    }

    @Override
    public <T> void doPost(Params params, Response<T> callback) {
        _doPost(params, callback);
    }
}
