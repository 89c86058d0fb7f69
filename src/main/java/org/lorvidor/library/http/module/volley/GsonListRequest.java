package org.lorvidor.library.http.module.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by
 * Gson.
 */
@NBSInstrumented
public class GsonListRequest<T> extends Request<T> {
    private final Gson mGson;
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    private final boolean isLocal;
    private final String url;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url     URL of the request to make
     * @param clazz   Relevant class object, for Gson's reflection
     */
    public GsonListRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                           Response.ErrorListener errorListener, boolean isLocal) {
        super(method, url, errorListener);
        this.mClass = clazz;
        this.mListener = listener;
        this.isLocal = isLocal;
        this.url = url;
        mGson = new Gson();
    }

    /**
     * The charset comes from the Content-Type header; Volley falls back to ISO-8859-1 when the
     * header does not name one.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // Drops the first and last character before parsing. For example, [{"a":1}] becomes
            // {"a":1}. The body must be at least two characters long, or substring throws.
            json = json.substring(1, json.length() - 1);
            // The cache entry is built from the response headers, so Volley's HTTP caching
            // applies.
            return Response.success(NBSGsonInstrumentation.fromJson(mGson, json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both charset and JSON syntax failures are reported as a ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
