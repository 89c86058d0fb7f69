package com.sydarel.newsconference.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.doc.NewsDocAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of items, one row each (image, title, date; a tap opens the item), to which
 * later pages are added. Version H's favourites, search results, notices and media lists.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsDocAdapter.NewsHolder> {

    protected final Activity activity;
    protected final List<News> newsList = new ArrayList<>();

    public NewsListAdapter(Activity activity, List<News> newsList) {
        this.activity = activity;
        addItems(newsList);
    }

    public void addItems(List<News> news) {
        if (news != null) {
            newsList.addAll(news);
        }
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public NewsDocAdapter.NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return NewsDocAdapter.NewsHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(NewsDocAdapter.NewsHolder holder, int position) {
        holder.bind(newsList.get(position));
    }
}
