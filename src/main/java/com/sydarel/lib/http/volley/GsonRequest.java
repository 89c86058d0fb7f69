/*
 * Volley request that decodes the whole response body into an object of the given class with Gson
 * and passes it to the listener. When the local flag is set, the raw body text is first passed to
 * CacheFile.save, keyed by the URL's hash code. Because that happens before parsing, it happens
 * even when parsing then fails.
 */
package com.sydarel.lib.http.volley;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.sydarel.lib.http.CacheFile;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T>
{
	private final Gson mGson;
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;
	private final String url;
	private final boolean mIsLocal;

	public GsonRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, boolean isLocal)
	{
		super(method, url, errorListener);
		mClass = clazz;
		mListener = listener;
		mIsLocal = isLocal;
		this.url = url;
		mGson = new Gson();
		// Sets a 10 s initial timeout and one retry; Volley adds the timeout times the multiplier,
		// so the retry waits 20 s.
		setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
	}

	@Override
	protected void deliverResponse(T response)
	{
		mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			if (mIsLocal)
			{
				CacheFile.save(url.hashCode(), json);
			}

			return Response.success(mGson.fromJson(json, mClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e)
		{
			// Both a charset error and a JSON error reach the error listener as a ParseError.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e)
		{
			return Response.error(new ParseError(e));
		}
	}
}
