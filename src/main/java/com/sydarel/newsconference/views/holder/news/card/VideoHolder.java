/*
 * Binds a News bean to a video card with a thumbnail. The constructor inflates the normal video
 * card layout, finds its views and fixes the size of the image container. bind then sets the
 * title, formatted date, optional tag and image URL. Unlike the text card, both the title and the
 * image are passed to setDefaultItemClick.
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

public class VideoHolder extends MlHolder<News> {
    
    public final AppFrescoImageView image;
    public final TextView title;
    public final TextView time;
    public final TextView tag;
    
    public VideoHolder(ViewGroup parent, ItemClickListener defaultClickListener) {
        super(parent, R.layout.holder_news_card_video_normal, defaultClickListener);
        
        image = (AppFrescoImageView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);
        
        View imageParent = itemView.findViewById(R.id.image_parent);
        // The cast requires image_parent to sit inside a LinearLayout. Its size is 346 by 216
        // pixels, about a 1.6:1 box, and it is set once per holder rather than on each bind.
        LinearLayout.LayoutParams imageParentLayout = 
                (LinearLayout.LayoutParams) imageParent.getLayoutParams();
        imageParentLayout.width = 346;
        imageParentLayout.height = 216;
        imageParent.setLayoutParams(imageParentLayout);
    }

    @Override
    public void bind(int position, News bean) {
        if(bean == null) return;
        setDefaultItemClick(position, bean, title, image);
        title.setText(bean.getTitle());
        time.setText(ShowFormat.format(bean.getDate()));
        String tags = bean.getTags();
        // This uses the same tag rule as the text card: an empty tag or "0" hides the view, and
        // any other value shows it.
        if(TextUtils.isEmpty(tags) || "0".equals(tags)){
            tag.setVisibility(View.GONE);
        }else{
            tag.setVisibility(View.VISIBLE);
            tag.setText(tags);
        }

        // The URL string goes straight to the image view, with no fallback to another field.
        String imageUrl = bean.getImageUrl();
        image.setImageURI(imageUrl);
    }
}
