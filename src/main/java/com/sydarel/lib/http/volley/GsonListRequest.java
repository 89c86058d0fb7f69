/*
 * Volley request that decodes a response body into one object of the given class with Gson, after
 * stripping the body's first and last characters, and hands the parsed object to the listener on
 * delivery. The charset comes from the response headers, and Volley's cache headers are attached
 * to a successful result.
 */
package com.sydarel.lib.http.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

public class GsonListRequest<T> extends Request<T>
{
	private final Gson mGson;
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;
	private final String url;
	private final boolean isLocal;

	public GsonListRequest(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, boolean isLocal)
	{
		super(method, url, errorListener);
		mClass = clazz;
		mListener = listener;
		this.isLocal = isLocal;
		this.url = url;
		mGson = new Gson();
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
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// drop the first and last character that wrap the payload
			String realJson = json.substring(1, json.length() - 1);
			
			return Response.success(mGson.fromJson(realJson, mClass),HttpHeaderParser.parseCacheHeaders(response));
		} 
		catch (UnsupportedEncodingException e)
		{
			return Response.error( new ParseError(e));
		} catch (JsonSyntaxException e)
		{
			return Response.error(new ParseError(e));
		}
	}
}
