/*
 * Lists the search history from a list shared with the caller, not a copy, so removals here also
 * change the caller's list. Row taps and close taps both read the holder's current adapter
 * position at click time, not the position it was bound with, so they stay correct after earlier
 * rows are removed.
 */
package com.sydarel.newsconference.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.storage.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history, one keyword a row: a tap searches it again (FilterActivity.setSearchQuery), the
 * cross forgets it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {

    private final Activity activity;
    private final List<String> history;

    public HistoryAdapter(Activity activity, List<String> history) {
        this.activity = activity;
        // A null history becomes an empty list, so the count, binding and removal never hit null.
        this.history = history == null ? new ArrayList<String>() : history;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.holder_search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.keyword.setText(history.get(position));
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView keyword;

        Holder(View itemView) {
            super(itemView);
            keyword = (TextView) itemView.findViewById(R.id.search);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing outside FilterActivity, or while the row has no position,
                    // such as mid-removal, where the index would be -1.
                    if (activity instanceof FilterActivity && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ((FilterActivity) activity).setSearchQuery(history.get(getAdapterPosition()));
                    }
                }
            });
            itemView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A second tap on a row already being removed gives NO_POSITION, so nothing is
                    // removed twice.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The removed keyword is what storage forgets. Removing index 1 of [a, b, c]
                    // drops "b", and c moves to 1.
                    SearchHistory.remove(history.remove(position));
                    notifyItemRemoved(position);
                }
            });
        }
    }
}
