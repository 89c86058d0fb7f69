/*
 * Lays out the live tab as up to two header rows, the live and the notice, followed by the replay
 * rows. headerCount counts whichever of liveInfo and notice are non-null, and replay positions are
 * offset by it. Replay rows reuse NewsDocAdapter's item holder, so a tap on one opens it through
 * NewsDocAdapter.open.
 */
package com.sydarel.newsconference.home.live;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.LiveInfo;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.doc.NewsDocAdapter;
import com.sydarel.newsconference.info.live.LiveArticleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live tab: the live (cover, status, title; a tap opens its text and replays), the latest notice
 * (a tap opens the conference preview), then the replays, one row each. Any of the three may be
 * missing.
 */
public class LiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_LIVE = 1;
    private static final int TYPE_NOTICE = 2;
    private static final int TYPE_NEWS = 3;

    private final Activity activity;
    /**
     * Either header field may be null, and each null one removes its row.
     */
    private final LiveInfo liveInfo;
    private final News notice;
    private final List<News> newsList = new ArrayList<>();

    public LiveAdapter(Activity activity, LiveInfo liveInfo, News notice, List<News> newsList) {
        this.activity = activity;
        this.liveInfo = liveInfo;
        this.notice = notice;
        if (newsList != null) {
            this.newsList.addAll(newsList);
        }
    }

    private int headerCount() {
        return (liveInfo != null ? 1 : 0) + (notice != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The live takes position 0 when present; the next header position, if there is one, is
        // the notice. With no live but a notice, position 0 is the notice and position 1 the first
        // replay.
        if (position == 0 && liveInfo != null) {
            return TYPE_LIVE;
        }
        return position < headerCount() ? TYPE_NOTICE : TYPE_NEWS;
    }

    @Override
    public int getItemCount() {
        return headerCount() + newsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_LIVE) {
            View view = inflater.inflate(R.layout.holder_live_top, parent, false);
            // Header rows show fixed fields, so their listeners are set once at creation; the live
            // goes to the text screen as the "liveInfo" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, LiveArticleActivity.class).putExtra("liveInfo", liveInfo));
                }
            });
            return new RecyclerView.ViewHolder(view) {
            };
        }
        if (viewType == TYPE_NOTICE) {
            View view = inflater.inflate(R.layout.holder_live_preview, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, LivePreviewActivity.class));
                }
            });
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return NewsDocAdapter.NewsHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds by view type rather than by holder class; item rows are the NewsHolder that
        // onCreateViewHolder makes for that type.
        int type = getItemViewType(position);
        View view = holder.itemView;
        if (type == TYPE_LIVE) {
            ((SimpleDraweeView) view.findViewById(R.id.image)).setImageURI(liveInfo.getImageUrl());
            ((TextView) view.findViewById(R.id.status)).setText(status(liveInfo.getIntStatus()));
            ((TextView) view.findViewById(R.id.title)).setText(liveInfo.getTitle());
            ((TextView) view.findViewById(R.id.time_info)).setText(liveInfo.getStartTime());
            // The play mark shows only for statuses 1 and 4, the two that status() labels as live
            // and replay.
            view.findViewById(R.id.play).setVisibility(liveInfo.getIntStatus() == 1 || liveInfo.getIntStatus() == 4 ? View.VISIBLE : View.GONE);
        } else if (type == TYPE_NOTICE) {
            ((TextView) view.findViewById(R.id.translate_view)).setText(notice.getTitle());
        } else {
            ((NewsDocAdapter.NewsHolder) holder).bind(newsList.get(position - headerCount()));
        }
    }

    /**
     * Maps the status code to its label: 1 live now, 3 notice, 4 replay; any other code gets the
     * no-live label.
     */
    private static String status(int status) {
        switch (status) {
            case 1:
                return "直播中";
            case 3:
                return "预告";
            case 4:
                return "回放";
            default:
                return "暂无直播";
        }
    }
}
