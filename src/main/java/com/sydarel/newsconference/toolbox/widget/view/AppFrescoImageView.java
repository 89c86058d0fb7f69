package com.sydarel.newsconference.toolbox.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's Fresco image view: a SimpleDraweeView that can be built in code (banner pages) or
 * inflated from layouts (news cards, with the fresco: attributes).
 */
public class AppFrescoImageView extends SimpleDraweeView {

    public AppFrescoImageView(Context context) {
        super(context);
    }

    public AppFrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppFrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
