/*
 * Reuses NewsListAdapter's rows and only adds a click on each row that starts
 * NotificationInfoActivity for the tapped item.
 */
package com.sydarel.newsconference.users.notification;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sydarel.newsconference.adapter.NewsListAdapter;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.doc.NewsDocAdapter;

import java.util.List;

/**
 * The notices, one row each; a tap opens the notice's text (NotificationInfoActivity, by its id).
 */
public class NotificationAdapter extends NewsListAdapter {

    public NotificationAdapter(Activity activity, List<News> newsList) {
        super(activity, newsList);
    }

    @Override
    public NewsDocAdapter.NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final NewsDocAdapter.NewsHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is negative while the row has no position, for example
                // after its item was removed, and newsList.get would throw on it.
                if (holder.getAdapterPosition() < 0)
                    return;
                Intent intent = new Intent(activity, NotificationInfoActivity.class);
                // The position is read at tap time, not bind time, so the item's current place in
                // newsList is used; its content id goes under the key "Id".
                intent.putExtra("Id", newsList.get(holder.getAdapterPosition()).getCmsContentId());
                activity.startActivity(intent);
            }
        });
        return holder;
    }
}
