/*
 * Shows a scrollable tab strip with one MediaItemFragment per entry in App.userTypes, each tab
 * titled from its entry. onViewCreated connects the ViewPager to a FragmentStatePagerAdapter on
 * the child fragment manager and links the TabLayout to it. onResume switches to a tab chosen by
 * HomeActivity when that activity reports URL navigation, then clears the request.
 */
package com.sydarel.newsconference.home.media;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.home.HomeActivity;

public class HomeMediaFragment extends Fragment {

    private ViewPager viewPager;
    private MediaPagerAdapter pagerAdapter;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_media, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = (ViewPager) view.findViewById(R.id.container);
        // Requires the host to be a HomeActivity for the cast.
        if (TextSizeSettings.isFirstLaunch()) {
            ((HomeActivity) getActivity()).showGuide();
        }

        // ViewPager treats a limit below 1 as 1, so one page on each side of the current one stays
        // created.
        viewPager.setOffscreenPageLimit(0);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new MediaPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // viewPager is null until onViewCreated has run.
        if (activity instanceof HomeActivity && viewPager != null) {
            HomeActivity homeActivity = (HomeActivity) activity;
            int position = homeActivity.getSelectedTab();
            // Clearing the tab and the flag right after the jump makes it happen once; later
            // resumes leave the current page alone.
            if (homeActivity.isUrlNavigating()) {
                viewPager.setCurrentItem(position);
                homeActivity.setSelectedTab(0);
                homeActivity.setUrlNavigating(false);
            }
        }
    }

    public class MediaPagerAdapter extends FragmentStatePagerAdapter {

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            // Called only when a page must be created; FragmentStatePagerAdapter saves and
            // restores the state of pages it destroys.
            return MediaItemFragment.newInstance(position);
        }

        @Override public int getCount() {
            // Read from App.userTypes each time, so the tab count follows that list's current
            // size.
            return App.userTypes.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside App.userTypes, e.g. position 5 with 4 sections
            // gives 1. With no sections, getCount() returns 0.
            return App.userTypes.get(position % App.userTypes.size()).getTitle();
        }
    }
}
