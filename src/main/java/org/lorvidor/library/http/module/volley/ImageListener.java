/*
 * Sets each loaded bitmap on one ImageView and ignores load errors, leaving the view as it was.
 */
package org.lorvidor.library.http.module.volley;

import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class ImageListener implements ImageLoader.ImageListener {
    private ImageView mImageView;

    public ImageListener(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call back with a null bitmap while loading, so only a non-null bitmap
        // replaces the view's content.
        if (response.getBitmap() != null) {
            mImageView.setImageBitmap(response.getBitmap());
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
