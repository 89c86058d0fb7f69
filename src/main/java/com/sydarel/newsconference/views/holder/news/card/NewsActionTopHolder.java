/*
 * Shows a fixed action row whose only behavior is a click on its action text, which opens
 * HomeFilterActivity. The bound String is ignored.
 */
package com.sydarel.newsconference.views.holder.news.card;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.views.info.filter.HomeFilterActivity;

import org.lorvidor.library.list.core.MlHolder;

public class NewsActionTopHolder extends MlHolder<String> {

    public final TextView action;

    public NewsActionTopHolder(ViewGroup parent) {
        super(parent, R.layout.holder_item_djzw_action);

        action = (TextView) itemView.findViewById(R.id.action);
        action.setOnClickListener(v -> {
            HomeFilterActivity.homeFilter(getContext());
        });
    }

    /**
     * Nothing depends on the bound value; all behavior is set once in the constructor.
     */
    @Override
    public void bind(int position, String s) {
    }

}
