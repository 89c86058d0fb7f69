/*
 * Binds a News bean to a plain list row with an image, with two options fixed at construction: a
 * header label above the first row, and marking of a search key inside the title. The two shorter
 * constructors chain down with defaults of showing the header and passing no search key. For the
 * marking, bind reuses the static highlight routine in SubjectHolder, so search results look the
 * same across the plane-list holders.
 */
package com.sydarel.newsconference.views.holder.news.plane;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.ShowFormat;

import org.lorvidor.library.list.core.MlHolder;

public class ImageHolder extends MlHolder<News> {
    
    private final SimpleDraweeView image;
    private final TextView title;
    private final TextView time;
    private final TextView tag;
    private final TextView displayTitle;
    /**
     * This flag is fixed per holder. When it is true, only the row bound at position 0 shows the
     * display_title view.
     */
    private final boolean mIsShowTitle;
    private final String mSearchKey;
    
    public ImageHolder(ViewGroup parent, ItemClickListener defaultClickListener) {
        this(parent, defaultClickListener, true);
    }
    
    public ImageHolder(ViewGroup parent, ItemClickListener defaultClickListener, boolean isShowTitle) {
        this(parent, defaultClickListener, isShowTitle, null);
    }

    public ImageHolder(ViewGroup parent, ItemClickListener defaultClickListener, boolean isShowTitle,
            String searchKey) {
        super(parent, R.layout.holder_news_image_normal, defaultClickListener);
        mSearchKey = searchKey;
        mIsShowTitle = isShowTitle;
        displayTitle = (TextView) itemView.findViewById(R.id.display_title);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);
        
        // The params object is set to 346 by 216 pixels. The cast needs the image's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams imageParentLayout = 
                (LinearLayout.LayoutParams) image.getLayoutParams();
        imageParentLayout.width = 346;
        imageParentLayout.height = 216;
    }

    @Override
    public void bind(int position, News bean) {
        if(bean == null) return;
        // Both outcomes set visibility, so a holder that showed the header at position 0 hides it
        // again when it is rebound to a later row.
        if(mIsShowTitle && position == 0){
            displayTitle.setVisibility(View.VISIBLE);
        }else{
            displayTitle.setVisibility(View.GONE);
        }
        setDefaultItemClick(position, bean, title);
        String beanTitle = bean.getTitle();
        if(!TextUtils.isEmpty(mSearchKey)){
            // String.replace is literal and case-sensitive and wraps every match, e.g. key "news"
            // in "news and more news" marks both. Only this branch renders the title through HTML,
            // with its text escaped; without a key it is shown as plain text.
            beanTitle = SubjectHolder.highlight(beanTitle, mSearchKey);
            title.setText(Html.fromHtml(beanTitle));
        }else {
            title.setText(beanTitle);
        }
        time.setText(ShowFormat.format(bean.getDate()));
        String tags = bean.getTags();
        // Tags that are empty or exactly "0" hide the tag view, matching the card holders.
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
