/*
 * Placeholder row with nothing to bind; it forces its empty-locate view to a fixed height.
 */
package com.sydarel.newsconference.views.holder;

import android.view.ViewGroup;

import com.sydarel.newsconference.R;

import org.lorvidor.library.list.core.MlHolder;

public class EmptyLocateHolder extends MlHolder<String> {

    public EmptyLocateHolder(ViewGroup parent) {
        super(parent, R.layout.view_empty_locate);
        ViewGroup.LayoutParams layoutParams = itemView.findViewById(R.id.empty_locate).getLayoutParams();
        // The 650 is in pixels and is set on the view's existing layout params object.
        layoutParams.height = 650 ;
    }

    @Override
    public void bind(int position, String image) {
    }
}
