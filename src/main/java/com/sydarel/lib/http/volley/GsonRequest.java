package com.sydarel.lib.http.volley;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.c;
import com.android.volley.g;
import com.android.volley.i;
import com.android.volley.toolbox.e;
import com.google.gson.JsonSyntaxException;
import com.google.gson.d;
import com.sydarel.lib.http.CacheFile;

import java.io.UnsupportedEncodingException;

/**
 * Parses the whole body into clazz. With isLocal set, it also keeps the raw body in CacheFile.
 */
public class GsonRequest<T> extends Request<T>
{
	private final d mGson;
	private final Class<T> mClass;
	private final i.b<T> mListener;
	private final String url;
	private final boolean mIsLocal;

	public GsonRequest(int method, String url, Class<T> clazz,
			i.b<T> listener, i.a errorListener, boolean isLocal)
	{
		super(method, url, errorListener);
		mClass = clazz;
		mListener = listener;
		mIsLocal = isLocal;
		this.url = url;
		mGson = new d();
		setRetryPolicy(new c(10 * 1000, 1, 1.0f));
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
			String json = new String(response.b,
					e.a(response.c));

			// Saving happens before parsing, so a body that then fails with JsonSyntaxException is
			// still cached.
			if (mIsLocal)
			{
				// Files are keyed by url.hashCode(), so two URLs with equal hash codes share one
				// entry.
				CacheFile.save(url.hashCode(), json);
			}

			return i.a(mGson.a(json, mClass),
					e.a(response));
		} catch (UnsupportedEncodingException e)
		{
			return i.a(new ParseError(e));
		} catch (JsonSyntaxException e)
		{
			return i.a(new ParseError(e));
		}
	}
}
