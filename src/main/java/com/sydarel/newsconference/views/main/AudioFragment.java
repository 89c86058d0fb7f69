/*
 * Hosts a tab pager of audio pages and keeps the play queue those pages share: a News list, the
 * index of the item playing, and a page counter for loading more. Callers fill the queue with
 * setToQueue, read the current item with getQueueValue, advance with next, and append later pages
 * with addToQueue and nextPage. setToQueue reads the pager and adapter, so it needs onViewCreated
 * to have run. It also finds the first page's fragment through the child fragment manager to start
 * its animation. Lifecycle overrides wrap the base calls in session-tracing hooks.
 */
package com.sydarel.newsconference.views.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.widget.view.AppTabLayout;
import com.sydarel.newsconference.views.main.audio.AudioListFragment;
import com.sydarel.newsconference.views.main.audio.AudioListenFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@NBSInstrumented
public class AudioFragment extends Fragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Shared by the pager's pages; only setToQueue, addToQueue and clear change it.
     */
    private List<News> mQueue = new ArrayList<>();
    /**
     * Index into mQueue of the item to play; it may run past the end, which getQueueValue reports
     * as null.
     */
    private AtomicInteger mPlayPos = new AtomicInteger(0);
    private AtomicInteger mPageNumber = new AtomicInteger(1);
    /**
     * Caches the first page's fragment once found, so later setToQueue calls skip the
     * fragment-manager lookup.
     */
    private AtomicReference<AudioListenFragment> mFragments = new AtomicReference<>();

    private ViewPager mViewPager;
    private AudioPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.AudioFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_audio, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.AudioFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppTabLayout tabLayout = view.findViewById(R.id.tab_cs);

        mViewPager = view.findViewById(R.id.view_pager);

        tabLayout.setTabMode(1);

        mAdapter = new AudioPagerAdapter();

        mViewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(mViewPager, true);
    }

    /**
     * Fills the queue only when it is empty, so new items are ignored until clear() runs. A null
     * or empty list returns at once, leaving the play position and pager untouched. With isReset
     * the pager moves to the first tab.
     */
    public void setToQueue(List<News> list, int position, boolean isReset) {
        if (list == null || list.size() <= 0) return;

        if (mQueue.size() > 0) return;

        mQueue.addAll(list);

        mPlayPos.set(position);

        int current = mViewPager.getCurrentItem();

        if (isReset && current != 0) {
            mViewPager.setCurrentItem(0);
        }

        // getItemId defaults to the position, so this is 0. Joined with the pager id, it rebuilds
        // the tag FragmentPagerAdapter gives the first page's fragment.
        long itemId = mAdapter.getItemId(0);

        String fragmentTag = makeFragmentName(mViewPager.getId(), itemId);

        if (mFragments.get() == null) {
            // getChildFragmentManager throws IllegalStateException when this fragment is not
            // attached to a host, so the lookup is retried from a runnable posted to the pager.
            try {
                AudioListenFragment f = (AudioListenFragment) getChildFragmentManager()
                        .findFragmentByTag(fragmentTag);
                mFragments.set(f);
            } catch (IllegalStateException e) {
                // The deferred lookup only fills the cache, so the check below still sees null on
                // this call and no animation starts; a later call uses the cached fragment.
                mViewPager.post(() -> {
                    AudioListenFragment f = (AudioListenFragment) getChildFragmentManager()
                            .findFragmentByTag(fragmentTag);
                    mFragments.set(f);
                });
            }
        }

        if (mFragments.get() != null) {
            mFragments.get().startAnimate(false);
        }
    }

    public void addToQueue(List<News> news) {
        mQueue.addAll(news);
    }

    public void clear() {
        mQueue.clear();
    }

    public int sizeQueue() {
        return mQueue.size();
    }

    /**
     * Example: with 3 queued items and play position 3 after three next() calls, this returns null
     * instead of throwing.
     */
    public News getQueueValue() {
        if (mQueue.size() <= mPlayPos.get()) return null;
        return mQueue.get(mPlayPos.get());
    }

    /**
     * Returns the new position without checking the queue size; getQueueValue tells whether an
     * item is left.
     */
    public int next() {
        return mPlayPos.incrementAndGet();
    }

    public int getPageNumber() {
        return mPageNumber.get();
    }

    public void setPageNumber(int page) {
        mPageNumber.set(page);
    }

    public void nextPage() {
        mPageNumber.incrementAndGet();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.AudioFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.AudioFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.main.AudioFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.AudioFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Makes one page per title in a string array: page 0 is the listen page and every other page
     * is a list page. The array is read when the adapter is built, which needs the fragment
     * attached. FragmentPagerAdapter calls getItem only when no fragment with that page's tag
     * exists yet.
     */
    private class AudioPagerAdapter extends FragmentPagerAdapter {

        String[] names = getResources().getStringArray(R.array.audio_column_name);

        private AudioPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) return new AudioListenFragment();

            return new AudioListFragment();
        }

        @Override
        public int getCount() {
            return names.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return names[position];
        }

    }

    /**
     * Same "android:switcher:<viewId>:<itemId>" form FragmentPagerAdapter uses for its tags; if
     * the two differ, setToQueue finds no fragment.
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

}
