/*
 * Gives a ViewPager one newly made detail fragment per headline, read from a list that setData can
 * swap.
 */
package com.sydarel.newconference.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sydarel.newconference.domain.HeadlineInfo;
import com.sydarel.newconference.fragment.HeadLineDetailFragment;

import java.util.List;

/** One page per headline, each its detail (HeadLineDetailFragment). */
final class HeadlinePagerAdapter extends FragmentStatePagerAdapter {

    private List<HeadlineInfo> data;

    /**
     * The activity argument is not stored.
     */
    HeadlinePagerAdapter(HeadLinePageActivity activity, FragmentManager fm, List<HeadlineInfo> data) {
        super(fm);
        this.data = data;
    }

    void setData(List<HeadlineInfo> data) {
        this.data = data;
        // Replaces the list reference and tells the pager to rebuild against the new size and
        // items.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return HeadLineDetailFragment.newInstance(data.get(position));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so no page keeps showing a headline from the old list.
        return POSITION_NONE;
    }
}
