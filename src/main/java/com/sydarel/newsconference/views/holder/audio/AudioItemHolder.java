/*
 * Binds a News item to a normal audio or video list row. The tag label appears only when tags are
 * present, then the title is shown, and the date string is reformatted into separate date and time
 * views. Taps are registered through the base holder's default item click for the row's position.
 */
package com.sydarel.newsconference.views.holder.audio;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.lorvidor.library.list.core.MlHolder;

/**
 * 视/音频远程点播 列表正常数据
 */
public class AudioItemHolder extends MlHolder<News> {

    private final TextView title;
    private final TextView date;
    private final TextView time;
    private final TextView tabView;

    public AudioItemHolder(ViewGroup parent, ItemClickListener itemClickListener) {
        super(parent, R.layout.holder_audio_normal, itemClickListener);
        title = (TextView) itemView.findViewById(R.id.title);
        date = (TextView) itemView.findViewById(R.id.date);
        time = (TextView) itemView.findViewById(R.id.time);
        tabView = (TextView)itemView.findViewById(R.id.text_tag);
    }

    @Override
    public void bind(int i, News data) {
        if (data == null) {
            return;
        }
        setDefaultItemClick(i, false);
        String tags = data.getTags();
        // Empty or missing tags hide the label entirely, so a recycled row never shows the
        // previous item's tag.
        if (!TextUtils.isEmpty(tags)){
            tabView.setVisibility(View.VISIBLE);
            tabView.setText(tags);
        }else {
            tabView.setVisibility(View.GONE);
        }

        title.setText(data.getTitle());
        String strDate = data.getDate();

        // An input in "yyyy-MM-dd HH:mm:ss" form is re-formatted as "MM-dd HH:mm" and split on the
        // space. The first part goes to date and the second to time, and the year and seconds are
        // dropped.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(strDate);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            String[] dates = format.format(date).split(" ");
            this.date.setText(dates[0]);
            this.time.setText(dates[1]);

        } catch (ParseException e) {
            e.printStackTrace();
            this.date.setText("");
            this.time.setText("");
        }

    }


}
