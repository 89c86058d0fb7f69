/*
 * Binds a recommended audio item's title and registers the default item click. The row background
 * alternates between two drawables by position parity, so neighbouring rows look different.
 */
package com.sydarel.newsconference.views.holder.audio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;

import org.lorvidor.library.list.core.MlHolder;

/**
 * 视/音频远程点播-推荐
 */
public class AudioTopHolder extends MlHolder<News> {

    private final TextView title;
    private final View parentView;

    public AudioTopHolder(ViewGroup parent, ItemClickListener itemClickListener) {
        super(parent, R.layout.holder_audio_top, itemClickListener);
        title = (TextView) itemView.findViewById(R.id.title);
        parentView = itemView.findViewById(R.id.parent);
    }

    @Override
    public void bind(int i, News data) {
        if (data == null){
            return;
        }
        setDefaultItemClick(i, true);

        title.setText(data.getTitle());
        // Even positions use the "_2" background and odd positions use "_1". For example,
        // positions 0 and 2 share one look, and 1 and 3 share the other.
        if (i % 2 == 0){
            parentView.setBackgroundResource(R.drawable.voice_item_background_new_2);
        }else {
            parentView.setBackgroundResource(R.drawable.voice_item_background_new_1);
        }

    }

}
