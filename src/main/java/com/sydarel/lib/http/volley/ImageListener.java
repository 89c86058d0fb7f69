/*
 * Volley image listener that shows each delivered bitmap in one ImageView and ignores load errors.
 */
package com.sydarel.lib.http.volley;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ImageListener implements ImageLoader.ImageListener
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

	/**
	 * ImageLoader may call this first with a null bitmap while loading, then again with the
	 * bitmap.
	 */
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
	{
		// When response.getBitmap() is null, the view is left unchanged.
		if (response.getBitmap() != null)
			mImageView.setImageBitmap(response.getBitmap());
	}

}
