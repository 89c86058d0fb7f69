/*
 * Starts an AR scan screen built on KJARScanActivity, after a network check, and gives it this
 * app's layouts, view ids and drawables. launch puts two string extras, ar_key and ar_bucket, in
 * the intent. The superclass asks GetARResource for single resources by integer code and
 * GetAnimResource for the loading frames.
 */
package com.sydarel.newsconference.home;

import DrabeLia.Framework.AR.KJARScanActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;

public class ARScanActivity extends KJARScanActivity {

    /**
     * Returns early with a short toast, starting nothing, when App.isNetworkConnected reports no
     * connection.
     */
    public static void launch(Activity activity) {
        if (!App.isNetworkConnected(activity)) {
            Toast.makeText(activity, "您未连接网络，请联网后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, ARScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ar_key", "YOUR_AR_KEY");
        bundle.putString("ar_bucket", "YOUR_AR_BUCKET");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Maps each code from 10001 to 10009 to one resource of this app, which may be a layout, a
     * view id or a drawable. Any other code yields -1; e.g. 10003 returns R.layout.arscan_menu and
     * 10010 returns -1.
     */
    @Override
    protected int GetARResource(int i) {
        if (i == 10001) {
            return R.layout.camera_overlay;
        }
        if (i == 10002) {
            return R.id.loading_indicator;
        }
        if (i == 10003) {
            return R.layout.arscan_menu;
        }
        if (i == 10004) {
            return R.id.ibtBack;
        }
        if (i == 10005) {
            return R.id.ibtLock;
        }
        if (i == 10006) {
            return R.id.ibtFlip;
        }
        if (i == 10007) {
            return R.id.ivLoading;
        }
        if (i == 10008) {
            return R.drawable.arscan_lock;
        }
        if (i == 10009) {
            return R.drawable.arscan_unlock;
        }
        return -1;
    }

    /**
     * Nine frames in order, arscan_load0 to arscan_load8, in a new array built on each call.
     */
    @Override
    protected int[] GetAnimResource() {
        return new int[]{R.drawable.arscan_load0, R.drawable.arscan_load1,
                R.drawable.arscan_load2, R.drawable.arscan_load3,
                R.drawable.arscan_load4, R.drawable.arscan_load5,
                R.drawable.arscan_load6, R.drawable.arscan_load7,
                R.drawable.arscan_load8, };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
