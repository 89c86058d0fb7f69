/*
 * Binds a News item to a card with a title, a formatted date, an optional tag label and three
 * images side by side, and makes the title the default click target. The constructor sizes the
 * three image views once, and each bind fills them in a fixed order.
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

public class Image3Holder extends MlHolder<News> {

    public final TextView title;
    public final TextView time;
    public final TextView tag;
    private final AppFrescoImageView[] images = new AppFrescoImageView[3];

    public Image3Holder(ViewGroup parent, ItemClickListener listener) {
        super(parent, R.layout.holder_news_card_image_three, listener);

        images[0] = (AppFrescoImageView) itemView.findViewById(R.id.image1);
        images[1] = (AppFrescoImageView) itemView.findViewById(R.id.image2);
        images[2] = (AppFrescoImageView) itemView.findViewById(R.id.image3);

        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);

        // 重设宽高
        int w = 344;
        int h = 215;

        for (AppFrescoImageView image : images) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
            lp.width = w;
            lp.height = h;
            image.setLayoutParams(lp);
        }
    }

    @Override
    public void bind(int position, News news) {
        if (news == null) {
            return;
        }

        setDefaultItemClick(position, news, title);
        title.setText(news.getTitle());
        time.setText(ShowFormat.format(news.getDate()));

        String tags = news.getTags();
        // A tag that is null, empty or "0" counts as none and hides the label; any other value is
        // shown as is, so a recycled card never keeps an old tag.
        if (!TextUtils.isEmpty(tags) && !"0".equals(tags)) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(tags);
        } else {
            tag.setVisibility(View.GONE);
        }

        // The slot order is fixed: the main image URL goes first, the small image second and the
        // big image third.
        String[] paths = new String[3];
        paths[0] = news.getImageUrl();
        paths[1] = news.getImgSmall();
        paths[2] = news.getImgBig();

        for (int i = 0; i < paths.length; i++) {
            images[i].setImageURI(paths[i]);
        }
    }

}
