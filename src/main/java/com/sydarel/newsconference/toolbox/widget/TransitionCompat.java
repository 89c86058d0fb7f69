/*
 * Produces a scene-transition options Bundle for launching another activity from the given one.
 */
package com.sydarel.newsconference.toolbox.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/***
 * Activity切换效果兼容类
 */
public class TransitionCompat {
    private static final boolean IS_TRANSITION = false;

    public static Bundle makeSceneTransitionBundle(Activity activity, View... views) {
        // Built from the activity alone, with no shared elements attached, so the Bundle only
        // selects the window transition animation.
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle();
    }

    private static Pair<View, String>[] makePairs(View... views) {
        if (views != null && views.length > 0) {
            List<Pair<View, String>> pairs = new ArrayList<>(views.length);
            for (View view : views) {
                pairs.add(createPair(view));
            }
            return pairs.toArray(new Pair[pairs.size()]);
        }
        return null;
    }

    private static Pair<View, String> createPair(View view) {
        try {
            String transitionName = ViewCompat.getTransitionName(view);
            return new Pair<>(view, transitionName);
        } catch (Exception e) {
            return null;
        }
    }
}
