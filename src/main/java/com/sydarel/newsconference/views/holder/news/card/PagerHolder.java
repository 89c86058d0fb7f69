/*
 * Shows a list of News as a swiping image carousel, with indicator dots and the current page's
 * title, and turns the page automatically every seven seconds. bind builds one image view and one
 * dot per item and hands the images to TopPagerAdapter. onPageSelected keeps the dots, the title
 * and nextItem in step with the visible page. The timer is a static Handler that re-posts
 * MSG_SMOOTH_SCROLL with the ViewPager as its payload, so the handler, pagerCount and nextItem are
 * shared by all instances.
 */
package com.sydarel.newsconference.views.holder.news.card;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.toolbox.widget.view.AppFrescoImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import org.lorvidor.library.list.core.MlHolder;

@NBSInstrumented
public class PagerHolder extends MlHolder<List<News>> implements ViewPager.OnPageChangeListener {
    private final ViewPager pager;
    private final TextView title;
    private final LinearLayout indicator;

    private TopPagerAdapter adapter;
    /**
     * These are shared by every instance: the count from the most recent bind or attach decides
     * where the handler's modulo wraps.
     */
    private static int pagerCount;
    private static int nextItem;

    /**
     * The handler is tied to the looper of the thread that first loads the class. Each tick first
     * drops any other pending ticks, such as the one onPageSelected posts when setCurrentItem
     * changes the page, so only one timer chain remains.
     */
    private static Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            removeMessages(MSG_SMOOTH_SCROLL);

            switch (msg.what) {
                case MSG_SMOOTH_SCROLL:
                    ViewPager viewPager = (ViewPager) msg.obj;
                    if (viewPager != null) {
                        // The index wraps through the modulo: with pagerCount 3 and nextItem 2, it
                        // becomes 3 % 3 = 0 and the carousel returns to the first page.
                        nextItem++;
                        nextItem = nextItem % pagerCount;
                        viewPager.setCurrentItem(nextItem, true);
                    }
                    // 重新发送消息
                    Message sendMsg = mHandler.obtainMessage(MSG_SMOOTH_SCROLL);
                    // The tick is re-posted even when the payload is null, so the chain continues
                    // until its messages are removed.
                    sendMsg.obj = viewPager;
                    mHandler.sendMessageDelayed(sendMsg, DEFAULT_MSG_DELAY);
                    break;
            }
        }
    };

    public PagerHolder(ViewGroup parent, ItemClickListener listener) {
        super(parent, R.layout.holder_view_pager, listener);

        pager = (ViewPager) itemView.findViewById(R.id.viewpager);

        title = (TextView) itemView.findViewById(R.id.title);
        indicator = (LinearLayout) itemView.findViewById(R.id.indicator);

        // The whole item is set to full width and a fixed height of 650 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 650);
        itemView.setLayoutParams(params);

        pager.addOnPageChangeListener(this);

        // Detaching from the window removes only this pager's pending ticks. Attaching again
        // restarts the timer from the current page, but only after bind has created an adapter.
        pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (adapter == null) {
                    return;
                }
                pagerCount = adapter.getCount();
                nextItem = pager.getCurrentItem();
                Message msg = mHandler.obtainMessage(MSG_SMOOTH_SCROLL);
                msg.obj = pager;
                mHandler.removeMessages(MSG_SMOOTH_SCROLL);
                mHandler.sendMessageDelayed(msg, DEFAULT_MSG_DELAY);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHandler.removeMessages(MSG_SMOOTH_SCROLL, pager);
            }
        });
    }

    @Override
    public void bind(int position, List<News> newsList) {
        // A null or empty list returns early, so the adapter is only built with at least one page
        // and bind never sets pagerCount to zero.
        if (newsList == null || newsList.size() <= 0) {
            return;
        }
        Context mContext = itemView.getContext();
        // 展示图片
        // set null
        pager.setAdapter(null);
        indicator.removeAllViews();

        AppFrescoImageView[] imageViews = new AppFrescoImageView[newsList.size()];
        for (int i = 0; i < imageViews.length; i++) {
            News news = newsList.get(i);
            imageViews[i] = newDraweeView(news, mContext);
            // item点击
            imageViews[i].setOnClickListener(v -> {
                News n = (News) v.getTag();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (20 == n.getActionMode()) {
                        title.setTransitionName("VideoActivity");
                    } else {
                        title.setTransitionName("ArticleActivity");
                    }
                }
                onItemClick(0, n, title);
            });
        }

        adapter = new TopPagerAdapter(imageViews, newsList);
        pager.setAdapter(adapter);

        // 分页
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView v = newIndicator(mContext);

            indicator.addView(v);
            if (i == 0) {
                v.setSelected(true);
            }
        }

        pagerCount = adapter.getCount();
        nextItem = 0;
        pager.setCurrentItem(0);

        title.setText(adapter.getPageTitle(0));

        // 启动定时
        Message msg = PagerHolder.mHandler.obtainMessage(MSG_SMOOTH_SCROLL);
        msg.obj = pager;
        // Removing the pending tick first makes a rebind restart the full seven-second wait.
        PagerHolder.mHandler.removeMessages(MSG_SMOOTH_SCROLL);
        PagerHolder.mHandler.sendMessageDelayed(msg, DEFAULT_MSG_DELAY);
    }

    private AppFrescoImageView newDraweeView(News news, Context mContext) {
        AppFrescoImageView image = new AppFrescoImageView(mContext);
        image.setBackgroundResource(R.drawable.default_space);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setTag(news);
        image.getHierarchy().setProgressBarImage(new ProgressBarDrawable()); //设置ProgressBarDrawable
        image.setImageURI(news.getImageUrl());
        return image;
    }

    @NonNull
    private ImageView newIndicator(Context mContext) {
        ImageView v = new ImageView(mContext);
        v.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_pager_indicator));
        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.pager_indicator_height);
        v.setPadding(padding, padding, padding, padding);
        return v;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        nextItem = position;

        for (int i = 0; i < indicator.getChildCount(); i++) {
            View child = indicator.getChildAt(i);
            if (position == i) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }

        title.setText(adapter.getPageTitle(position));

        Message msg = mHandler.obtainMessage(MSG_SMOOTH_SCROLL);
        msg.obj = pager;
        mHandler.removeMessages(MSG_SMOOTH_SCROLL);
        mHandler.sendMessageDelayed(msg, DEFAULT_MSG_DELAY);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Serves the prebuilt image views by position. instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject compares identity. Because getCount is the array
     * length, positions stay in range and the modulo leaves them unchanged.
     */
    private class TopPagerAdapter extends PagerAdapter {
        private ImageView[] mImageViews;
        private List<News> mList;

        private TopPagerAdapter(@NonNull ImageView[] imageViews, @NonNull List<News> news) {
            mImageViews = imageViews;
            mList = news;
        }

        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(mImageViews[position % mImageViews.length]);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView v = mImageViews[position % mImageViews.length];
            container.addView(v, 0);
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the News at the same index as the image, so the list and the view
            // array must have the same length, as bind builds them.
            return mList.get(position % mList.size()).getTitle();
        }
    }

    /**
     * Delay in milliseconds between automatic page turns, and after each page change.
     */
    private static final long DEFAULT_MSG_DELAY = 7000;
    private static final int MSG_SMOOTH_SCROLL = 0x1;
}
