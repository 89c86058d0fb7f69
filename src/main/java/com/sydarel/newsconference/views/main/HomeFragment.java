/*
 * Shows one pager page per news column and reports the selected column to the host activity.
 * Column data lives in the static App.COLUMNS. If it is empty when the view is made, the columns
 * are requested and the pager is built in onResponse; otherwise it is built at once. The dot
 * indicator is handed in through setUpIndicator, and initIndicator wires it only once both the
 * indicator and the pager view exist, so it works whichever arrives second. Page changes and
 * navigator rebuilds pass the position and column title to the host through
 * OnHomeInteractionListener.
 */
package com.sydarel.newsconference.views.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.http.resp.ColumnAllResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.views.main.home.HomeItemFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.LineRectNavigator;

import org.lorvidor.library.http.core.response.base.Listener;

@NBSInstrumented
public class HomeFragment extends Fragment implements Listener<ColumnAllResponseEntity> {

    public NBSTraceUnit _nbs_trace;

    /**
     * Set in onAttach and cleared in onDetach; each call through it is guarded for null.
     */
    private OnHomeInteractionListener mListener;

    private ViewPager mViewPager;
    private HomePagerAdapter mPagerAdapter;
    private MagicIndicator mMagicIndicator;

    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.HomeFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.HomeFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mViewPager = view.findViewById(R.id.view_pager);

        // Columns loaded once stay in App.COLUMNS, so a recreated view skips the request.
        if (App.COLUMNS == null || App.COLUMNS.size() <= 0) {
            HttpHelper.getColumns(this);
        } else {
            setUpViewPager();
        }
    }

    private void setUpViewPager() {
        // Built on the child fragment manager, so the pages leave with this fragment.
        mPagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        initIndicator();
    }

    /**
     * May be called before or after the view exists. If the pager view exists but its adapter does
     * not yet, populateFromPagerAdapter skips the navigator. setUpViewPager later calls
     * initIndicator again and completes it.
     */
    public void setUpIndicator(MagicIndicator indicator) {
        this.mMagicIndicator = indicator;
        initIndicator();
    }

    /**
     * Returns early until both the indicator and the pager view are set.
     */
    private void initIndicator() {
        if (null == mMagicIndicator || null == mViewPager) return;

        mViewPager.addOnPageChangeListener(new IndicatorOnPageChangeListener());

        mMagicIndicator.setupWithViewPager(mViewPager, true);

        mMagicIndicator.setOnAdapterDataChangedListener(new IndicatorAdapterDataChangedListener());

        populateFromPagerAdapter();
    }

    /**
     * Rebuilds the indicator's navigator with one dot per page, then selects the page the pager
     * shows and reports it to the host. It returns early before the adapter is built, or without a
     * context, since the sizes and colors come from resources.
     */
    private void populateFromPagerAdapter() {
        if (null == mPagerAdapter) return;
        if (null == getContext()) return;

        final int count = mPagerAdapter.getCount();
        LineRectNavigator navigator = new LineRectNavigator(getContext());
        navigator.setIndicatorSize(getResources().getDimensionPixelSize(R.dimen.app_bar_indicator_size));
        navigator.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.app_bar_indicator_stroke_size));
        navigator.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.app_bar_indicator_height));
        navigator.setIndicatorRate(0.5f);
        navigator.setCircleCount(count);
        navigator.setCircleColor(getResources().getColor(R.color.colorTextLight));
        navigator.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        mMagicIndicator.setNavigator(navigator);

        // Syncs the new navigator and the host to the page already showing. For example, a rebuild
        // while the third column is open selects index 2 and reports that column's title.
        int currentItem = mViewPager.getCurrentItem();
        mMagicIndicator.select(currentItem);
        selectToPos(currentItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnHomeInteractionListener; any other host fails here
        // with a RuntimeException at attach time.
        if (context instanceof OnHomeInteractionListener) {
            mListener = (OnHomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHomeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Ignored before the view is created.
     */
    public void setSelect(int position) {
        if (mViewPager != null)
            mViewPager.setCurrentItem(position);
    }

    /**
     * Reads the title with the position taken modulo the column count, e.g. position 7 with 5
     * columns gives column 2.
     */
    private void selectToPos(int position) {
        String title = App.COLUMNS.get(position % App.COLUMNS.size()).getTitle();

        if (null != mListener)
            mListener.onPagerChanged(position, title);
    }

    /**
     * Stores the columns globally before anything else, so the host's onColumnsCreate and any
     * later view see them.
     */
    @Override
    public void onResponse(boolean isParsed, ColumnAllResponseEntity response) {
        App.COLUMNS = response.getNormal().getData();

        if (mListener != null)
            mListener.onColumnsCreate();

        // A reply after the view is gone builds no pager; the next view builds it from App.COLUMNS.
        if (null == getView()) return;

        setUpViewPager();
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.HomeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.HomeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.main.HomeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.HomeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Must be implemented by the activity that contains this fragment, so that
     * column loading and page changes can be reported to it.
     */
    public interface OnHomeInteractionListener {
        void onPagerChanged(int position, String title);
        void onColumnsCreate();
    }

    /**
     * A state pager, so pages away from the current one can be destroyed with only their saved
     * state kept. Page count and titles are read from App.COLUMNS each time they are asked for.
     */
    class HomePagerAdapter extends FragmentStatePagerAdapter {

        private HomePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * A page receives only its column index.
         */
        @Override
        public Fragment getItem(int position) {
            return HomeItemFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return App.COLUMNS.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return App.COLUMNS.get(position % App.COLUMNS.size()).getTitle();
        }
    }

    /**
     * Forwards each selected page to selectToPos so the host's title follows swipes; scroll
     * callbacks are ignored.
     */
    @NBSInstrumented
    class IndicatorOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            selectToPos(position);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * When the indicator reports a change in the pager's adapter data, the navigator is rebuilt so
     * its dot count matches the new page count.
     */
    class IndicatorAdapterDataChangedListener implements MagicIndicator.OnAdapterDataChangedListener {
        @Override
        public void onDataChanged() {
            populateFromPagerAdapter();
        }
    }

}
