package com.sydarel.newconference.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydarel.newconference.fragment.LevelListItem;
import com.sydarel.newsconference.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The year picker of the list screens' drawer: a header row (nav level 0) over one row per year
 * (level 1, its item an Item named by the year), newest first, from this year down to the first year
 * given. Each row keeps its own view, so the drawer can fold the years away.
 */
public class ConfigListAdapter extends BaseAdapter {

    private final List<LevelListItem> rows = new ArrayList<>();
    private final String[] names;

    public ConfigListAdapter(Context context, int firstYear) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        names = new String[year - firstYear + 1];
        rows.add(new LevelListItem(context, context.getString(R.string.vern_years), null, 0));
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(year - i);
            rows.add(new LevelListItem(context, names[i], new Item(names[i]), 1));
        }
    }

    /** The years, newest first. */
    public String[] getNames() {
        return names;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position).getView();
    }

    /** A year. */
    public static class Item {
        private final String name;

        Item(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
