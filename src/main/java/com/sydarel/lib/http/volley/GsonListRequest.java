package com.sydarel.lib.http.volley;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.g;
import com.android.volley.i;
import com.android.volley.toolbox.e;
import com.google.gson.JsonSyntaxException;
import com.google.gson.d;

import java.io.UnsupportedEncodingException;

/**
 * Maps the body onto clazz after trimming one character from each end. Unlike GsonRequest, it sets
 * no retry policy and never writes to CacheFile.
 */
public class GsonListRequest<T> extends Request<T>
{
	private final d mGson;
	private final Class<T> mClass;
	private final i.b<T> mListener;
	private final String url;
	private final boolean isLocal;

	public GsonListRequest(int method, String url, Class<T> clazz,
			i.b<T> listener, i.a errorListener, boolean isLocal)
	{
		super(method, url, errorListener);
		mClass = clazz;
		mListener = listener;
		this.isLocal = isLocal;
		this.url = url;
		mGson = new d();
	}
	
	@Override
	protected void deliverResponse(T response)
	{
		mListener.onResponse(response);
	}
	
	@Override
	protected i<T> parseNetworkResponse(g response)
	{
		try 
		{
			// The body must be at least two characters long, or substring throws
			// StringIndexOutOfBoundsException, which neither catch below handles.
			String json = new String(response.b, e.a(response.c));
			// drop the first and last character that wrap the payload
			String realJson = json.substring(1, json.length() - 1);
			
			return i.a(mGson.a(realJson, mClass),e.a(response));
		} 
		catch (UnsupportedEncodingException e)
		{
			return i.a( new ParseError(e));
		} catch (JsonSyntaxException e)
		{
			return i.a(new ParseError(e));
		}
	}
}
