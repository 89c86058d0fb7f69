/*
 * Binds a topic News item to a card with a full-width image, its title and a topic label, and
 * makes the title the default click target. The image size is fixed once in the constructor.
 */
package com.sydarel.newsconference.views.holder.news.card;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.widget.view.AppFrescoImageView;

import org.lorvidor.library.list.core.MlHolder;

public class SubjectHolder extends MlHolder<News> {

    public final AppFrescoImageView image;
    public final TextView title;
    public final TextView tags;

    public SubjectHolder(ViewGroup parent, ItemClickListener listener) {
        super(parent, R.layout.holder_news_card_subject, listener);

        image = (AppFrescoImageView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        tags = (TextView) itemView.findViewById(R.id.tag);

        // 重设宽高
        int w = -1;
        int h = 650;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
        lp.width = w;
        lp.height = h;
        image.setLayoutParams(lp);
    }

    @Override
    public void bind(int position, News news) {
        if (news == null) {
            return;
        }

        setDefaultItemClick(position, news, title);
        title.setText(news.getTitle());
        String subjecttag = news.getSubjecttag();
        // A null or empty subject tag falls back to the default 专题 text; any other tag is shown as
        // is.
        tags.setText(TextUtils.isEmpty(subjecttag) ? "专题" : subjecttag);

        String path = news.getImageUrl();
        image.setImageURI(path);
    }

}
