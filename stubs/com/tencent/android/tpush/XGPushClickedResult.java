/*
 * Stand-in for Tencent's XG push SDK (com.tencent.android.tpush), which this build does not have:
 * the notification click that opened an activity, with the push's custom content (JSON).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
