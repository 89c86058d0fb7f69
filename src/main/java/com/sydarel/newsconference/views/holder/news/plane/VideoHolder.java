/*
 * Binds a News bean to a plain list row with a video thumbnail and a play icon, with the same
 * header-at-first-row and search-highlight options as ImageHolder. The constructor chain defaults
 * to showing the header with no search key. The header text is set once from a string resource, so
 * bind only toggles its visibility. bind then prefers the small image URL and shows the play icon
 * only for beans flagged as video.
 */
package com.sydarel.newsconference.views.holder.news.plane;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.ShowFormat;

import org.lorvidor.library.list.core.MlHolder;

public class VideoHolder extends MlHolder<News> {
    
    private final SimpleDraweeView image;
    private final TextView title;
    private final TextView time;
    private final TextView tag;
    private final TextView displayTitle;
    private final boolean mIsShowTitle;
    private final String mSearchKey;
    private final ImageView playsrc;
    
    public VideoHolder(ViewGroup parent, ItemClickListener defaultClickListener) {
        this(parent, defaultClickListener, true);
    }

    public VideoHolder(ViewGroup parent, ItemClickListener defaultClickListener, boolean isShowTitle) {
        this(parent, defaultClickListener, isShowTitle, null);
    }

    public VideoHolder(ViewGroup parent, ItemClickListener defaultClickListener, boolean isShowTitle,
            String searchKey) {
        super(parent, R.layout.holder_news_video_normal, defaultClickListener);
        mIsShowTitle = isShowTitle;
        mSearchKey = searchKey;
        displayTitle = (TextView) itemView.findViewById(R.id.display_title);
        displayTitle.setText(R.string.holder_content_related_title);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);
        playsrc = (ImageView) itemView.findViewById(R.id.playsrc);
        
        // The image params are cast to RelativeLayout.LayoutParams and given 346 by 216 pixels,
        // the same box as the other plane rows.
        RelativeLayout.LayoutParams imageParentLayout = 
                (RelativeLayout.LayoutParams) image.getLayoutParams();
        imageParentLayout.width = 346;
        imageParentLayout.height = 216;
    }

    @Override
    public void bind(int position, News bean) {
        if(bean == null) return;
        // Header visibility is set on every bind, so when the option is enabled only position 0
        // shows it.
        if(mIsShowTitle && position == 0){
            displayTitle.setVisibility(View.VISIBLE);
        }else{
            displayTitle.setVisibility(View.GONE);
        }
        setDefaultItemClick(position, bean, title);
        String beanTitle = bean.getTitle();
        if(!TextUtils.isEmpty(mSearchKey)){
            beanTitle = SubjectHolder.highlight(beanTitle, mSearchKey);
            title.setText(Html.fromHtml(beanTitle));
        }else {
            title.setText(beanTitle);
        }
        time.setText(ShowFormat.format(bean.getDate()));
        String tags = bean.getTags();
        // A tag of "0" is shown here; only an empty tag hides the view.
        if(TextUtils.isEmpty(tags)){
            tag.setVisibility(View.GONE);
        }else{
            tag.setVisibility(View.VISIBLE);
            tag.setText(tags);
        }
        
        // Falls back to getImageUrl when getImgSmall returns null or an empty string.
        String imageUrl = TextUtils.isEmpty(bean.getImgSmall()) ?  bean.getImageUrl() : bean.getImgSmall();
        image.setImageURI(imageUrl);
        
        // Only the exact string "1" shows the play icon, and null or any other value hides it.
        // Setting both states means a holder bound again does not carry over the icon from an
        // earlier bean.
        playsrc.setVisibility("1".equals(bean.getVideoFlag())?View.VISIBLE:View.GONE);
    }
}
