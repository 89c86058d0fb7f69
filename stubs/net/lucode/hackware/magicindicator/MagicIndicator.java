/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), a page indicator library that
 * no registry here serves: a FrameLayout that holds one navigator and keeps it on the ViewPager's
 * current page.
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.LineRectNavigator;

public class MagicIndicator extends FrameLayout {

    /** Told when the adapter of the bound ViewPager changes its data or is replaced. */
    public interface OnAdapterDataChangedListener {
        void onDataChanged();
    }

    private LineRectNavigator navigator;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private boolean autoRefresh;
    private OnAdapterDataChangedListener dataChangedListener;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (navigator != null) navigator.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }

        // Scroll state changes are dropped here, whereas the library's MagicIndicator passes them
        // on to its navigator.
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataChanged();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter,
                                     @Nullable PagerAdapter newAdapter) {
            observeAdapter(newAdapter);
            notifyDataChanged();
        }
    };

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows pager's page changes. With autoRefresh, changes of its adapter's data (or a new
     * adapter) are passed on to the OnAdapterDataChangedListener.
     */
    public void setupWithViewPager(ViewPager pager, boolean autoRefresh) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
            observeAdapter(null);
        }
        viewPager = pager;
        this.autoRefresh = autoRefresh;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        if (autoRefresh) {
            pager.addOnAdapterChangeListener(adapterListener);
            observeAdapter(pager.getAdapter());
        }
        select(pager.getCurrentItem());
    }

    public void setOnAdapterDataChangedListener(OnAdapterDataChangedListener listener) {
        dataChangedListener = listener;
    }

    /** Shows navigator in place of the previous one. */
    public void setNavigator(LineRectNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        // The library takes any IPagerNavigator and tells the old one it is detached and the new
        // one it is attached, but this stub accepts only LineRectNavigator and merely swaps the
        // child view.
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Highlights the page at index. */
    public void select(int index) {
        if (navigator != null) navigator.onPageSelected(index);
    }

    private void observeAdapter(PagerAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = autoRefresh ? adapter : null;
        if (observedAdapter != null) {
            observedAdapter.registerDataSetObserver(dataObserver);
        }
    }

    private void notifyDataChanged() {
        if (dataChangedListener != null) dataChangedListener.onDataChanged();
    }
}
