package com.sydarel.lib.http.volley;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.h;

/**
 * Errors are ignored, so the view keeps whatever image it already shows.
 */
public class ImageListener implements h.d
{
	private ImageView mImageView;

	public ImageListener(ImageView ivImage)
	{
		this.mImageView = ivImage;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
	}

	@Override
	public void onResponse(h.c response, boolean isImmediate)
	{
		// When response.b() is null, the view is left unchanged.
		if (response.b() != null)
			mImageView.setImageBitmap(response.b());
	}

}
