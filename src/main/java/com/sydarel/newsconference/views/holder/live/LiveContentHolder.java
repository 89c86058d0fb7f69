/*
 * Binds a live session's title, start time and summary into three text views. A null item returns
 * early and leaves the previous values in place.
 */
package com.sydarel.newsconference.views.holder.live;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.LiveInfo;

import org.lorvidor.library.list.core.MlHolder;

/**
 * 直播详情
 */
public class LiveContentHolder extends MlHolder<LiveInfo> {

    private final TextView title;
    private final TextView time;
    private final TextView summary;

    public LiveContentHolder(ViewGroup parent) {
        super(parent, R.layout.holder_live_content);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        summary = (TextView) itemView.findViewById(R.id.summary);
    }

    @Override
    public void bind(int i, LiveInfo data) {
        if (data == null){
            return;
        }
        title.setText(data.getTitle());
        time.setText(data.getStartTime());
        summary.setText(data.getSummary());
    }

}
