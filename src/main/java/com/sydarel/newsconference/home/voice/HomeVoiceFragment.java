/*
 * Shows the voice section as a scrollable tab strip over a pager. Tab 0 is one player page, and
 * every other tab is a list page built for its index. The tab titles come from a string array, and
 * the array's length sets the tab count. The player page is kept in a field so that other code can
 * reach it: showFirstTab switches to it and reloads it, and pausePlayback passes the call on to
 * it. List pages reach this fragment as their parent when they hand a playlist to the player.
 */
package com.sydarel.newsconference.home.voice;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.home.HomeActivity;

public class HomeVoiceFragment extends Fragment {
    private ViewPager pager;
    private String[] titles;
    private TabPagerAdapter adapter;
    /**
     * Set only for tab 0, by getItem or instantiateItem, and null until the pager builds that
     * page.
     */
    private VoiceListenFragment listenFragment;

    // 统计进入新声页面
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaldeZaProbe.onEvent("新声");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_voice, container, false);
    }

    /**
     * Callers write the player's static playlist fields first, so reload then shows that track. If
     * tab 0 has not been built yet, the player picks up the same static state when its view is
     * created.
     */
    public void showFirstTab() {
        pager.setCurrentItem(0);
        if (listenFragment != null) {
            listenFragment.reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titles = getResources().getStringArray(R.array.voice_tab_title);
        pager = (ViewPager) view.findViewById(R.id.container);

        boolean shouldGuide = TextSizeSettings.needShowGuide();
        if (shouldGuide) {
            // The cast requires the host to be HomeActivity; any other host throws
            // ClassCastException.
            final HomeActivity activity = (HomeActivity) getActivity();
            activity.showGuide();
        }

        // Keeps up to three pages on each side of the current one alive, so the player on tab 0 is
        // not torn down while the user stays within three tabs of it.
        pager.setOffscreenPageLimit(3);
        adapter = new TabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setupWithViewPager(pager);
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (listenFragment == null) {
                    listenFragment = new VoiceListenFragment();
                }
                return listenFragment;
            }
            return VoiceItemFragment.newInstance(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                // A page restored from saved state skips getItem, so keep the one the pager shows.
                listenFragment = (VoiceListenFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; because getCount equals the array
            // length, it changes nothing for valid positions.
            return titles[position % titles.length];
        }
    }

    public void pausePlayback() {
        if (listenFragment != null) {
            listenFragment.pausePlayback();
        }
    }
}
