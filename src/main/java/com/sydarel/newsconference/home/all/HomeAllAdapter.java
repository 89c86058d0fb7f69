/*
 * Flattens a HomeResponse into one row list when it is built. Each of eight sections, taken in a
 * fixed order, adds a title row (a String) followed by its items, but only when it has items.
 * sectionRows marks where these rows end. A channel list handed in through setClazzList shows only
 * after notifyClazzChanged, which trims the rows back to sectionRows and appends the new list.
 * Title rows get view type 1 and report their text to the listener when tapped; item rows get type
 * 2 and reuse NewsDocAdapter's holder.
 */
package com.sydarel.newsconference.home.all;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.doc.NewsDocAdapter;
import com.sydarel.newsconference.newhttp.bean.HomeResponse;
import com.sydarel.newsconference.newhttp.bean.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * The home overview: each section of the reply that has items (its title, a tap on which selects the
 * section, then its items), then the channel list set later.
 */
public class HomeAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SectionClickListener {
        void onSectionClick(String title);
    }

    private final Activity activity;
    /** A row: a section title (String) or an item (News). */
    private final List<Object> rows = new ArrayList<>();
    /**
     * The count of rows built from the reply. Every row past it belongs to the channel list, so
     * this is the point notifyClazzChanged cuts back to.
     */
    private final int sectionRows;
    private List<News> clazzList;
    private SectionClickListener listener;

    public HomeAllAdapter(Activity activity, HomeResponse response) {
        this.activity = activity;
        // A section that is null, has no list or has an empty list adds nothing, not even its
        // title.
        for (Items section : new Items[]{response.getBanner(), response.getResponse(), response.getNews(),
                response.getMinistry(), response.getLocate(), response.getPolicy(), response.getTopic(), response.getNames()}) {
            if (section != null && section.getLists() != null && !section.getLists().isEmpty()) {
                // A null title becomes "" so that the row is still a String and gets view type 1.
                // For example, a section with a null title and 3 items adds 4 rows.
                rows.add(section.getTitle() == null ? "" : section.getTitle());
                rows.addAll(section.getLists());
            }
        }
        sectionRows = rows.size();
    }

    public void setOnSectionClickListener(SectionClickListener listener) {
        this.listener = listener;
    }

    public void setClazzList(List<News> clazzList) {
        this.clazzList = clazzList;
    }

    /** Shows the channel list last set in place of the one shown before. */
    public void notifyClazzChanged() {
        // Drops only the rows after the sections, from the end. With sectionRows 10 and 15 rows,
        // five are removed.
        while (rows.size() > sectionRows) {
            rows.remove(rows.size() - 1);
        }
        // A null list leaves only the section rows.
        if (clazzList != null) {
            rows.addAll(clazzList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a title row; every other row, a News item, is type 2.
        return rows.get(position) instanceof String ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return NewsDocAdapter.NewsHolder.create(parent);
        }
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.holder_audio_title, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after notifyClazzChanged
                // rebuilds the rows. NO_POSITION, given while a row is being removed, is skipped.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onSectionClick((String) rows.get(holder.getAdapterPosition()));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The row's class matches the holder created for its view type, so both casts hold.
        if (row instanceof String) {
            ((TextView) holder.itemView.findViewById(R.id.title)).setText((String) row);
        } else {
            ((NewsDocAdapter.NewsHolder) holder).bind((News) row);
        }
    }
}
