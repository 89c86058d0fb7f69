/*
 * Lets the app bar collapse and be dragged only when a video player inside it allows dragging. The
 * first VideoPlayerView found in the app bar's view tree is cached and checked on each
 * nested-scroll start and touch intercept. When none exists, the default AppBarLayout handling
 * applies unchanged.
 */
package com.sydarel.newsconference.toolbox.widget.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydarel.newsconference.toolbox.widget.view.VideoPlayerView;

/***
 * 当前页面有视频时，动态判断视频是否可以上下拖动，然后拦截 Dispatch事件
 */
public class VideoBehavior extends AppBarLayout.Behavior {
    private VideoPlayerView mPlayerView;

    public VideoBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Searches depth-first in child order and returns the first match, or null if none is found.
     */
    private VideoPlayerView getChildTargetView(View view) {
        if (view instanceof VideoPlayerView) {
            return (VideoPlayerView) view;
        } else if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            VideoPlayerView ret;
            for (int i = 0; i < parent.getChildCount(); i++) {
                ret = getChildTargetView(parent.getChildAt(i));
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Searched only while no player is cached, so a layout without a player is searched again
        // on every event.
        if (mPlayerView == null) {
            mPlayerView = getChildTargetView(child);
        }
        return (mPlayerView == null || mPlayerView.canDragging()) && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (mPlayerView == null) {
            mPlayerView = getChildTargetView(child);
        }
        // Short-circuits: when the player refuses dragging, the default intercept is never called
        // and the touch is not intercepted.
        return (mPlayerView == null || mPlayerView.canDragging()) && super.onInterceptTouchEvent(parent, child, ev);
    }
}
