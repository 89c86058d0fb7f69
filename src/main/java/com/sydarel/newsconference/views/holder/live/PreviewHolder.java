/*
 * Binds a News item to the live preview layout; its only behavior is the default item click,
 * attached to the translate_view child.
 */
package com.sydarel.newsconference.views.holder.live;

import android.view.ViewGroup;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;

import org.lorvidor.library.list.core.MlHolder;

public class PreviewHolder extends MlHolder<News> {

    public PreviewHolder(ViewGroup parent, ItemClickListener listener) {
        super(parent, R.layout.holder_live_preview, listener);
    }

    @Override
    public void bind(int position, News news) {
        // A null item returns without wiring any click.
        if (news == null) {
            return;
        }

        setDefaultItemClick(position, news, itemView.findViewById(R.id.translate_view));
    }
}
