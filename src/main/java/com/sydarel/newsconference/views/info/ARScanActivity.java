/*
 * Starts an AR scan screen after checking the network, and supplies the base scan activity's
 * overridden lookups with this app's layouts, view ids and drawables. launchARScan is the entry
 * point; the other overrides only return resource values.
 */
package com.sydarel.newsconference.views.info;

import DrabeLia.Framework.AR.KJARScanActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;

/**
 * AR扫描Ac
 */
public class ARScanActivity extends KJARScanActivity {
    /* @Title: launchARScan
     * @Description: 打开ARScan
     * @param @param activity
     * @param @param views
     * @return void    返回类型
     */
    public static void launchARScan(Activity activity, View... views) {
        // With no network the screen is not started; the user only sees a short toast.
        if (!App.isNetworkConnected(activity)) {
            Toast.makeText(activity, "您未连接网络，请联网后重试！", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent();
            i.setClass(activity, ARScanActivity.class);
            Bundle bundle = new Bundle();
            // The key and bucket strings travel as Intent extras under "ar_key" and "ar_bucket",
            // so the started activity can read them from its Intent.
            bundle.putString("ar_key", "YOUR_AR_KEY");
            bundle.putString("ar_bucket", "YOUR_AR_BUCKET");
            i.putExtras(bundle);
            activity.startActivity(i);
        }
    }

    @Override
    protected int GetARResource(int Resources) {
        // Each integer code maps to exactly one resource; for example 10003 returns
        // R.layout.arscan_menu and 10008 returns R.drawable.arscan_lock.
        if (Resources == 10001) {
            return R.layout.camera_overlay;
        }
        if (Resources == 10002) {
            return R.id.loading_indicator;
        }
        if (Resources == 10003) {
            return R.layout.arscan_menu;
        }
        if (Resources == 10004) {
            return R.id.ibtBack;
        }
        if (Resources == 10005) {
            return R.id.ibtLock;
        }
        if (Resources == 10006) {
            return R.id.ibtFlip;
        }
        if (Resources == 10007) {
            return R.id.ivLoading;
        }
        if (Resources == 10008) {
            return R.drawable.arscan_lock;
        }
        if (Resources == 10009) {
            return R.drawable.arscan_unlock;
        }
        // Any code outside 10001 to 10009 yields -1 rather than a resource id.
        return -1;
    }

    @Override
    protected int[] GetAnimResource() {
        // Nine loading drawables are returned in array order, load0 first through load8 last.
        int anim[] = {R.drawable.arscan_load0, R.drawable.arscan_load1, R.drawable.arscan_load2, R.drawable.arscan_load3,
                R.drawable.arscan_load4, R.drawable.arscan_load5, R.drawable.arscan_load6, R.drawable.arscan_load7, R.drawable.arscan_load8};
        return anim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the base class setup runs here.
        super.onCreate(savedInstanceState);

    }
}
