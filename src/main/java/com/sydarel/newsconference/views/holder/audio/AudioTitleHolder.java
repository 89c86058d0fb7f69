/*
 * Section header for the audio list. It ignores its String data and picks the heading by position:
 * position 0 gets the top heading and any other position gets the latest heading.
 */
package com.sydarel.newsconference.views.holder.audio;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;

import org.lorvidor.library.list.core.MlHolder;

/**
 * 视/音频远程点播-列表标题
 */
public class AudioTitleHolder extends MlHolder<String> {

    private final TextView title;
    public AudioTitleHolder(ViewGroup parent) {
        super(parent, R.layout.holder_audio_title);

        title = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void bind(int i, String data) {
        if (i == 0){
            title.setText(R.string.audio_list_title_top);
        }else {
            title.setText(R.string.audio_list_title_latest);
        }
    }

}
