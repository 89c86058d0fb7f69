/*
 * Stand-in for Tencent's XG push SDK (com.tencent.android.tpush), which this build does not have:
 * no push service runs, so no activity is ever started by a clicked push.
 */
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {
    private XGPushManager() {
    }

    /** The push click that started activity, or null: without a push service there is none. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }
}
