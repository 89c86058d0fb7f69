/*
 * Binds a News bean to a plain text-only list row and can highlight a search key in the title. The
 * two-argument constructor passes a null key, which bind treats like an empty one, so the title is
 * shown as plain text.
 */
package com.sydarel.newsconference.views.holder.news.plane;

import android.text.Html;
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
    private final String mSearchKey;
    
    public TextHolder(ViewGroup parent, ItemClickListener defaultClickListener) {
        this(parent, defaultClickListener, null);
    }

    public TextHolder(ViewGroup parent, ItemClickListener defaultClickListener, String searchKey) {
        super(parent, R.layout.holder_news_text_normal, defaultClickListener);
        mSearchKey = searchKey;
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);
    }

    @Override
    public void bind(int position, News bean) {
        if(bean == null) return;
        setDefaultItemClick(position, bean, title);
        String beanTitle = bean.getTitle();
        // With a key, the title goes through SubjectHolder.highlight, so its own characters are
        // escaped before Html.fromHtml parses the added markup.
        if(!TextUtils.isEmpty(mSearchKey)){
            beanTitle = SubjectHolder.highlight(beanTitle, mSearchKey);
            title.setText(Html.fromHtml(beanTitle));
        }else {
            title.setText(beanTitle);
        }
        time.setText(ShowFormat.format(bean.getDate()));
        String tags = bean.getTags();
        // Only an empty tag hides the view here; unlike the card holders, a tag of "0" is
        // displayed.
        if(TextUtils.isEmpty(tags)){
            tag.setVisibility(View.GONE);
        }else{
            tag.setVisibility(View.VISIBLE);
            tag.setText(tags);
        }
    }
}
