/*
 * Builds a ViewPager whose pages come from DocPagerAdapter, with the hot list at position 0 and a
 * DocItemFragment at every other position, and binds an AppTabLayout to it. Page count and titles
 * are read from App.userTypes on demand, so refreshPages must run after that list changes. The
 * host must implement OnIconClickListener and receives taps on the tab icon. Under HomeActivity
 * the fragment may show a guide when its view is created, and on resume it jumps to a tab
 * requested by URL navigation.
 */
package com.sydarel.newsconference.home.doc;

import android.content.Context;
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
import android.widget.ImageView;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.home.HomeActivity;
import com.sydarel.newsconference.toolbox.widget.view.AppTabLayout;

/**
 * Hosts the doc channel tabs, with one page per entry in App.userTypes.
 */
public class HomeDocFragment extends Fragment {

    private ViewPager viewPager;
    private DocPagerAdapter pagerAdapter;
    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private OnIconClickListener listener;
    private ImageView tabIcon;
    private AppTabLayout tabLayout;

    public HomeDocFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_hot, container, false);
    }

    /**
     * Re-reads the page count and titles, for example after App.userTypes changes. Before the
     * view exists it does nothing.
     */
    public void refreshPages() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnIconClickListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof HomeDocFragment.OnIconClickListener) {
            listener = (HomeDocFragment.OnIconClickListener) context;
        } else {

            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabIcon = (ImageView) view.findViewById(R.id.item_tab);
        viewPager = (ViewPager) view.findViewById(R.id.container);
        // ViewPager raises a limit below 1 to 1, so neighbouring pages are still created and kept.
        viewPager.setOffscreenPageLimit(0);

        // showGuide is reached through a cast, so this path requires the host to be a
        // HomeActivity.
        if (TextSizeSettings.isGuideNeeded()) {
            ((HomeActivity) getActivity()).showGuide();
        }
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        pagerAdapter = new DocPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (AppTabLayout) view.findViewById(R.id.tabs);
        // Up to four tabs share the width and more tabs scroll. For example, 3 user types give
        // fixed tabs and 6 give scrollable ones.
        if (pagerAdapter.getCount() <= 4) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // Tab text comes from getPageTitle, so it follows the App.userTypes titles.
        tabLayout.setupWithViewPager(viewPager);

        tabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is cleared in onDetach(), so taps after that do nothing.
                if (listener != null) {
                    listener.onIconClick();
                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics event is logged every time onCreate(Bundle) runs, before super.
        GaldeZaProbe.onEvent("首页");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // viewPager is null before onViewCreated, so no jump happens then.
        if (activity instanceof HomeActivity && viewPager != null) {
            HomeActivity homeActivity = (HomeActivity) activity;
            int index = homeActivity.getSelectedTab();
            // Only a pending URL navigation moves the pager. The tab index is then reset to 0 and
            // the flag cleared, so later resumes keep the user's page. For example, a selected tab
            // of 2 opens page 2 once.
            if (homeActivity.isUrlNavigating()) {
                viewPager.setCurrentItem(index);
                homeActivity.setSelectedTab(0);
                homeActivity.setUrlNavigating(false);
            }
        }
    }

    public interface OnIconClickListener {
        void onIconClick();
    }

    /**
     * 子Fragment适配器
     */
    public class DocPagerAdapter extends FragmentStatePagerAdapter {

        public DocPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                // Position 0 is always the hot list. Every other position opens a doc page that
                // uses the same index into App.userTypes.
                return HotItemFragment.newInstance(position);
            } else {
                return DocItemFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            // Count and titles read App.userTypes live, so a change there needs refreshPages().
            return App.userTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws if position falls outside App.userTypes.
            return App.userTypes.get(position).getTitle();
        }
    }

}
