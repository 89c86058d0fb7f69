/*
 * Binds a News item to a card with one image, a title, a formatted date and a single label. The
 * label shows either a topic name or the item's tags, and the title is the default click target.
 */
package com.sydarel.newsconference.views.holder.news.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.ShowFormat;
import com.sydarel.newsconference.toolbox.widget.view.AppFrescoImageView;

import org.lorvidor.library.list.core.MlHolder;

public class ImageHolder extends MlHolder<News> {

    public final AppFrescoImageView image;
    public final TextView title;
    public final TextView time;
    public final TextView tag;

    public ImageHolder(ViewGroup parent, ItemClickListener listener) {
        super(parent, R.layout.holder_news_card_image_normal, listener);

        image = (AppFrescoImageView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);

        // 重设宽高
        int w = 346;
        int h = 216;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
        lp.width = w;
        lp.height = h;
    }

    @Override
    public void bind(int position, News news) {
        if (news == null) {
            return;
        }

        setDefaultItemClick(position, news, title);
        title.setText(news.getTitle());
        time.setText(ShowFormat.format(news.getDate()));
        final String tags = news.getTags();
        final String subjecttag = news.getSubjecttag();
        // 专题
        boolean isSubject = subjecttag != null && "subject".equals(news.getType());

        if (isSubject) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(TextUtils.isEmpty(subjecttag) ? "专题" : subjecttag);
        } else {
            // 展示tag
            if (!TextUtils.isEmpty(tags) && !"0".equals(tags)) {
                tag.setVisibility(View.VISIBLE);
                tag.setText(tags);
            } else {
                tag.setVisibility(View.GONE);
            }
        }
        String path = news.getImageUrl();
        image.setImageURI(path);
    }
}
