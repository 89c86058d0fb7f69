/*
 * Binds a News bean to a plain list row for a topic item. It uses the same image row layout and
 * the same header and search options as ImageHolder. It also holds the static highlight routine
 * that the plane-list holders call for search results. The tag is always shown here, falling back
 * to a fixed label when the bean has none.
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

public class SubjectHolder extends MlHolder<News> {
    
    private final SimpleDraweeView image;
    private final TextView title;
    private final TextView time;
    private final TextView tag;
    private final TextView displayTitle;
    private final boolean mIsShowTitle;
    private final String mSearchKey;
    
    public SubjectHolder(ViewGroup parent, ItemClickListener defaultClickListener) {
        this(parent, defaultClickListener, true);
    }
    
    public SubjectHolder(ViewGroup parent, ItemClickListener defaultClickListener, boolean isShowTitle) {
        this(parent, defaultClickListener, isShowTitle, null);
    }

    public SubjectHolder(ViewGroup parent, ItemClickListener defaultClickListener, boolean isShowTitle,
            String searchKey) {
        super(parent, R.layout.holder_news_image_normal, defaultClickListener);
        mSearchKey = searchKey;
        mIsShowTitle = isShowTitle;
        displayTitle = (TextView) itemView.findViewById(R.id.display_title);
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.title);
        time = (TextView) itemView.findViewById(R.id.time);
        tag = (TextView) itemView.findViewById(R.id.tag);
        
        LinearLayout.LayoutParams imageParentLayout = 
                (LinearLayout.LayoutParams) image.getLayoutParams();
        imageParentLayout.width = 346;
        imageParentLayout.height = 216;
    }

    @Override
    public void bind(int position, News bean) {
        if(bean == null) return;
        if(mIsShowTitle && position == 0){
            displayTitle.setVisibility(View.VISIBLE);
        }else{
            displayTitle.setVisibility(View.GONE);
        }
        setDefaultItemClick(position, bean, title);
        String beanTitle = bean.getTitle();
        if(!TextUtils.isEmpty(mSearchKey)){
            // Every literal, case-sensitive match of the key is wrapped in red font markup, the
            // text itself is HTML-escaped, then the whole title is parsed as HTML.
            beanTitle = highlight(beanTitle, mSearchKey);
            title.setText(Html.fromHtml(beanTitle));
        }else {
            title.setText(beanTitle);
        }
        time.setText(ShowFormat.format(bean.getDate()));
        // Unlike the other holders, this one never hides the tag. An empty tag shows the fixed
        // literal, and "0" is displayed as it is.
        tag.setVisibility(View.VISIBLE);
        String tags = bean.getTags();
        tag.setText(TextUtils.isEmpty(tags)? "专题" : tags);

        String imageUrl = bean.getImageUrl();
        image.setImageURI(imageUrl);
    }

    /**
     * Scans left to right for non-overlapping literal matches. Each gap before a match is
     * HTML-escaped, each match is wrapped, and start then jumps past the match. For example, text
     * "a<b news" with key "news" finds index 4, appends "a&lt;b " and then the wrapped key, moves
     * start to 8 and appends an empty tail. Key "aa" in "aaa" matches once and leaves "a". The key
     * must be non-empty, because an empty key is found at start every time and start never
     * advances.
     */
    static String highlight(String text, String key) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int index;
        while ((index = text.indexOf(key, start)) >= 0) {
            sb.append(TextUtils.htmlEncode(text.substring(start, index)))
                    .append("<font color='#FF0000'>").append(TextUtils.htmlEncode(key)).append("</font>");
            start = index + key.length();
        }
        sb.append(TextUtils.htmlEncode(text.substring(start)));
        return sb.toString();
    }
}
