/*
 * Lays out two optional sections, each a title row followed by its tracks: first the recommended
 * block from setItems, then the column's tracks. blockRows and the size of newsList fix where each
 * section starts, and every position lookup, in binding and in tapping, subtracts those offsets. A
 * tap passes the whole section list and the index within it to the OnPlayListener.
 */
package com.sydarel.newsconference.home.voice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.bean.Items;

import java.util.ArrayList;
import java.util.List;

/**
 * A voice tab's list: the page's recommended block (its title, then its tracks), then a title and
 * the column's tracks, English on every tab but the first list tab (1). A tap on a track hands its
 * list and place to the listener, which plays it.
 */
public class VoiceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnPlayListener {
        void openPlayer(List<News> playlist, int position);
    }

    private static final int TYPE_TITLE = 1;
    private static final int TYPE_TRACK = 2;

    private final Activity activity;
    private final boolean english;
    private final List<News> newsList = new ArrayList<>();
    private final OnPlayListener listener;
    /**
     * The recommended block: null until setItems, and read again each time rows are counted or
     * bound.
     */
    private Items items;

    public VoiceItemAdapter(Activity activity, int position, List<News> newsList, OnPlayListener listener) {
        this.activity = activity;
        this.english = position != 1;
        this.listener = listener;
        addNews(newsList);
    }

    public void setItems(Items items) {
        this.items = items;
    }

    public void addNews(List<News> news) {
        if (news != null) {
            newsList.addAll(news);
        }
    }

    /** The channel's tracks loaded so far (the rows without the headers). */
    public int getNewsCount() {
        return newsList.size();
    }

    private List<News> block() {
        return items == null || items.getLists() == null ? new ArrayList<News>() : items.getLists();
    }

    private int blockRows() {
        // The block's tracks plus its title row, or no rows at all when the block is empty.
        return block().isEmpty() ? 0 : block().size() + 1;
    }

    @Override
    public int getItemCount() {
        // With 3 block tracks and 5 column tracks there are 4 + 6 = 10 rows: positions 0 and 4 are
        // titles, 1 to 3 the block's tracks and 5 to 9 the column's.
        return blockRows() + (newsList.isEmpty() ? 0 : newsList.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With no block, blockRows is 0, so position 0 is the column's title.
        return position == 0 || position == blockRows() ? TYPE_TITLE : TYPE_TRACK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_TITLE ? R.layout.holder_audio_title : R.layout.holder_audio_normal;
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
        if (viewType == TYPE_TRACK) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time instead of capturing it, since the holder is
                    // reused; NO_POSITION, which occurs while a change is pending, is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    if (position < blockRows()) {
                        // Position 2, below the block's title, plays block index 1; position 7 in
                        // the 3-and-5 example plays column index 7 - 4 - 1 = 2.
                        listener.openPlayer(block(), position - 1);
                    } else {
                        listener.openPlayer(newsList, position - blockRows() - 1);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView title = (TextView) holder.itemView.findViewById(R.id.title);
        if (getItemViewType(position) == TYPE_TITLE) {
            // Position 0 shows the block's own title only when a block exists; otherwise the
            // column's title is shown in English or Chinese, by tab.
            title.setText(position == 0 && blockRows() > 0 ? items.getTitle() : (english ? "Latest" : "最新"));
            return;
        }
        News news = position < blockRows() ? block().get(position - 1) : newsList.get(position - blockRows() - 1);
        title.setText(news.getTitle());
        String date = news.getDate() == null ? "" : news.getDate();
        // The date is split at its first space: the part before goes in the date view and the rest
        // in the time view. With no space the whole value is the date and the time is empty; a
        // null date shows as empty.
        int space = date.indexOf(' ');
        ((TextView) holder.itemView.findViewById(R.id.date)).setText(space < 0 ? date : date.substring(0, space));
        ((TextView) holder.itemView.findViewById(R.id.time)).setText(space < 0 ? "" : date.substring(space + 1));
    }
}
