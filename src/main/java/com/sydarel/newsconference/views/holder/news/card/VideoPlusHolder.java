/*
 * Large-format video card that binds the title, date, tag and image the same way as the normal
 * card. It inflates the large layout and sizes the image view itself rather than a wrapping
 * parent.
 */
package com.sydarel.newsconference.views.holder.news.card;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.ShowFormat;
import com.sydarel.newsconference.toolbox.widget.view.AppFrescoImageView;

import org.lorvidor.library.list.core.MlHolder;

public class VideoPlusHolder extends MlHolder<News> {
    
    public final AppFrescoImageView image;
    public final TextView title;
    public final TextView time;
    public final TextView tag;
    
    public VideoPlusHolder(ViewGroup parent, ItemClickListener defaultClickListener) {
        super(parent, R.layout.holder_news_card_video_large, defaultClickListener);
        image = (AppFrescoImageView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);
        
        // The image's own params are cast to RelativeLayout.LayoutParams, so in the large layout
        // the image must be a direct child of a RelativeLayout. 1040 by 650 pixels is exactly
        // 1.6:1, the same ratio as the 346 by 216 normal card.
        RelativeLayout.LayoutParams imageParentLayout = 
                (RelativeLayout.LayoutParams) image.getLayoutParams();
        imageParentLayout.width = 1040;
        imageParentLayout.height = 650;
        image.setLayoutParams(imageParentLayout);
    }

    @Override
    public void bind(int position, News bean) {
        if(bean == null) return;
        setDefaultItemClick(position, bean, title, image);
        title.setText(bean.getTitle());
        time.setText(ShowFormat.format(bean.getDate()));
        String tags = bean.getTags();
        // A tag of "0" is treated like an empty tag and hides the view.
        if(TextUtils.isEmpty(tags) || "0".equals(tags)){
            tag.setVisibility(View.GONE);
        }else{
            tag.setVisibility(View.VISIBLE);
            tag.setText(tags);
        }

        String imageUrl = bean.getImageUrl();
        image.setImageURI(imageUrl);
    }
}
