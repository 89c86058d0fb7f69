/*
 * Hides the attached child, such as a bottom navigation bar, by sliding it down by its own height
 * when nested content scrolls forward, and slides it back when content scrolls back. Only vertical
 * nested scrolls are accepted. mIsAnimating, set by the animation listeners, stops a new slide
 * from starting while one is running.
 */
package com.sydarel.newsconference.toolbox.widget.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

/***
 * Bottom Navigation Behavior
 * 内容向下滚动时，底部导航消失；内容向上滚动时，底部导航出现
 */
public class BottomBehavior extends CoordinatorLayout.Behavior {
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private boolean mIsAnimating = false;

    public BottomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        int visibility = child.getVisibility();
        // Uses consumed distance only, so dragging past the end of the content does not toggle the
        // bar. The visibility check keeps a hidden bar from being hidden again and a shown bar
        // from being shown again.
        if (!mIsAnimating && dyConsumed > 0 && visibility == View.VISIBLE) {
            animateOut(child);
        } else if (!mIsAnimating && dyConsumed < 0 && visibility != View.VISIBLE){
            animateIn(child);
        }
    }

    private void animateOut(View view) {
        // The view stays VISIBLE during the slide and becomes INVISIBLE only on end; a cancelled
        // slide leaves it visible, so the next forward scroll starts the slide again.
        ViewCompat.animate(view).translationY(view.getHeight()).setInterpolator(INTERPOLATOR).withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        mIsAnimating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        mIsAnimating = false;
                        if (view != null) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                }).start();
    }

    private void animateIn(View view) {
        // Made visible first so the slide back to translation 0 can be seen.
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).translationY(0).setInterpolator(INTERPOLATOR).withLayer()
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        mIsAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) { mIsAnimating = false; }

                    @Override
                    public void onAnimationCancel(View view) {
                        mIsAnimating = false;
                    }
                }).start();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Exact match: SCROLL_AXIS_VERTICAL is 2, so a scroll that reports both axes (3) is not
        // followed.
        return axes == View.SCROLL_AXIS_VERTICAL;
    }
}
