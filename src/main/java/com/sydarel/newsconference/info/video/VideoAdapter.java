/*
 * Shows the playing item's header row when showTitle is set, then the related items as NewsHolder
 * rows. headerCount, 0 or 1, is the offset between adapter positions and the related list.
 */
package com.sydarel.newsconference.info.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.doc.NewsDocAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Below a playing item: its title, date and source (when showTitle), then the related items, one row
 * each.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final News news;
    private final boolean showTitle;
    private final List<News> related = new ArrayList<>();

    public VideoAdapter(Activity activity, News news, List<News> related, boolean showTitle) {
        this.activity = activity;
        this.news = news;
        this.showTitle = showTitle;
        setData(related);
    }

    /**
     * Replaces the related items with a copy of the given list; a null list leaves it empty.
     */
    public void setData(List<News> related) {
        this.related.clear();
        if (related != null) {
            this.related.addAll(related);
        }
    }

    private int headerCount() {
        return showTitle ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headerCount() + related.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the header, position 0 is the header and position 1 the first related item; without
        // it, position 0 is already a related item.
        return position < headerCount() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return NewsDocAdapter.NewsHolder.create(parent);
        }
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.holder_info_article, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Related rows are the NewsHolder created for view type 2, so the cast holds.
        if (position >= headerCount()) {
            ((NewsDocAdapter.NewsHolder) holder).bind(related.get(position - headerCount()));
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(news.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.time)).setText(news.getDate());
        // The source is the author, or the column's name when the author is empty.
        String from = TextUtils.isEmpty(news.getAuthor()) ? news.getCmsColumnName() : news.getAuthor();
        ((TextView) holder.itemView.findViewById(R.id.from)).setText(from);
    }
}
