/*
 * Shows a fixed first row for the live's document, then one NewsHolder row per replay, so a
 * replay's index is its position minus one. The first row shows the DocInfo once setDocInfo has
 * provided one, and falls back to the LiveInfo until then.
 */
package com.sydarel.newsconference.info.live;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.DocInfo;
import com.sydarel.newsconference.bean.LiveInfo;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.doc.NewsDocAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A live's page: its document (title, time, author and text; the live's own title and summary until
 * the document is set), then the replays, one row each.
 */
public class LiveArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final LiveInfo liveInfo;
    private final List<News> newsList = new ArrayList<>();
    private DocInfo docInfo;

    public LiveArticleAdapter(Activity activity, LiveInfo liveInfo, List<News> newsList) {
        this.activity = activity;
        this.liveInfo = liveInfo;
        // setNewsList replaces the list rather than appending to it, so both the constructor and
        // later calls leave only the replays given.
        setNewsList(newsList);
    }

    public void setNewsList(List<News> newsList) {
        this.newsList.clear();
        if (newsList != null) {
            this.newsList.addAll(newsList);
        }
    }

    public void setDocInfo(DocInfo docInfo) {
        this.docInfo = docInfo;
    }

    @Override
    public int getItemCount() {
        // The document row is always present, even when there are no replays.
        return 1 + newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return NewsDocAdapter.NewsHolder.create(parent);
        }
        // The article layout is cast to a LinearLayout, and a TextView with the content id is
        // added at its end for the document text; bind finds it later by that id.
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.holder_info_article, parent, false);
        TextView content = new TextView(activity);
        content.setId(R.id.content);
        view.addView(content);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) {
            ((NewsDocAdapter.NewsHolder) holder).bind(newsList.get(position - 1));
            return;
        }
        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        TextView time = (TextView) holder.itemView.findViewById(R.id.time);
        TextView from = (TextView) holder.itemView.findViewById(R.id.from);
        TextView content = (TextView) holder.itemView.findViewById(R.id.content);
        // A document that has been set takes priority over the live; with neither, the row keeps
        // whatever it was inflated with.
        if (docInfo != null) {
            title.setText(docInfo.getTitle());
            time.setText(docInfo.getPublishDateTime());
            from.setText(docInfo.getAuthor());
            // The content is HTML, rendered with Html.fromHtml; a null content shows as empty.
            content.setText(docInfo.getContent() == null ? "" : Html.fromHtml(docInfo.getContent()));
        } else if (liveInfo != null) {
            title.setText(liveInfo.getTitle());
            time.setText(liveInfo.getStartTime());
            // The live gives no author, so the field is cleared.
            from.setText("");
            content.setText(liveInfo.getSummary());
        }
    }
}
