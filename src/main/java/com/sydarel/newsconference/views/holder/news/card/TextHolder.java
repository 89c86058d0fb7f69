/*
 * Fills a text-only news card from a News bean. The constructor inflates the card layout and looks
 * up the title, time and tag views once, and bind copies the bean's title, formatted date and tags
 * into them.
 */
package com.sydarel.newsconference.views.holder.news.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.ShowFormat;

import org.lorvidor.library.list.core.MlHolder;

public class TextHolder extends MlHolder<News> {
    
    public final TextView title;
    public final TextView time;
    public final TextView tag;

    public TextHolder(ViewGroup parent, ItemClickListener defaultClickListener) {
        super(parent, R.layout.holder_news_card_text, defaultClickListener);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);
    }

    @Override
    public void bind(int position, News bean) {
        // A null bean returns early and leaves the views showing whatever they held before.
        if(bean == null) return;
        setDefaultItemClick(position, bean, title);
        title.setText(bean.getTitle());
        time.setText(ShowFormat.format(bean.getDate()));
        String tags = bean.getTags();
        // Tags that are empty or exactly "0" hide the tag view. Both branches set visibility, so a
        // view hidden for one bean shows again when the holder is bound to another.
        if(TextUtils.isEmpty(tags) || "0".equals(tags)){
            tag.setVisibility(View.GONE);
        }else{
            tag.setVisibility(View.VISIBLE);
            tag.setText(tags);
        }
    }
}
