/*
 * Home screen built on BaseSlidingActivity. onCreate puts the current content fragment in the main
 * frame and a ChangeMenuFragment in the sliding menu, then asks ApiClient for version info with
 * this activity as listener. The reply reaches checkVersion, which offers an update dialog
 * whenever the server's version name differs from the installed one. showContent swaps the main
 * fragment and closes the menu; the fragment is saved and restored across recreation under the key
 * mContent. Back needs two presses within two seconds to finish.
 */
package com.sydarel.newconference.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydarel.newconference.domain.VersionInfo;
import com.sydarel.newconference.fragment.ChangeMenuFragment;
import com.sydarel.newconference.fragment.ItemLivePublishFragment;
import com.sydarel.newconference.fragment.LiveFragment;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newsconference.R;

public class MainActivity extends BaseSlidingActivity implements Response.ErrorListener, Response.Listener
{

    public LiveFragment liveFragment;
    /**
     * Time in ms of the last back press that only showed the toast; it is 0 before any press.
     */
    private long lastBackPressTime = 0;

    public MainActivity()
    {
        super(R.string.changing_fragments);
    }

    public void checkVersion(VersionInfo versionInfo)
    {
        // A null response skips the check.
        if (versionInfo == null) {
            return;
        }
        // Any difference in the two strings triggers the dialog, not only a newer server version.
        if (!getVersionName().equals(versionInfo.getVersionName())) {// 版本不一致提示用户更新
            showUpdateDialog(versionInfo);
        }
    }

    /***
     * 版本更新
     * 
     * @param versionInfo
     */
    private void showUpdateDialog(VersionInfo versionInfo)
    {
        // The message comes from the server's update info, and each button's handler is built with
        // this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("新版本更新提醒").setMessage(versionInfo.getUpdateInfo())
                .setNegativeButton("取消", new CancelListener(this))
                .setPositiveButton("确定", new ConfirmListener(this));
        builder.show();
    }

    /**
     * 获取当前版本名称
     * 
     * @return
     */
    public String getVersionName()
    {
        // Stays empty when the package lookup fails, which checkVersion then treats as a mismatch
        // with any non-empty server version.
        String verName = "";
        try {
            verName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 捕获返回事件按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The press is consumed only when it shows the toast; on the exiting press the method
            // returns false after finish().
            return handleExitPress();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean handleExitPress()
    {
        boolean handled = false;
        long currentTime = System.currentTimeMillis();
        // 两次返回间隔在2秒内则退出
        if (Math.abs(currentTime - lastBackPressTime) <= 2000L) {
            // Example: presses at 10000 and 11500 ms finish, while presses at 10000 and 12500 ms
            // show the toast again and make 12500 the new reference; Math.abs also accepts a clock
            // that moved back by up to two seconds.
            this.finish();
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(this, "双击完成退出！", Toast.LENGTH_SHORT).show();
            handled = true;
        }
        return handled;
    }

    protected void onContentReady()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set the Above View
        if (savedInstanceState != null) {
            // contentFragment is inherited from BaseSlidingActivity; here it gets back the
            // fragment stored by onSaveInstanceState, so recreation keeps the current screen.
            contentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (contentFragment == null) {
            // On a first launch, or when nothing was stored, ItemLivePublishFragment is shown.
            contentFragment = new ItemLivePublishFragment();
        }
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment).commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new ChangeMenuFragment()).commit();

        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(1);

        setupMenu();
        // The version check runs on every creation, and the reply arrives in onResponse or
        // onErrorResponse.
        ApiClient.getInstance().requestVersion(this, this);
    }

    private void setupMenu()
    {

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current content fragment under the same key that onCreate reads.
        getSupportFragmentManager().putFragment(outState, "mContent", contentFragment);
    }

    public SharedPreferences getSharedPrefs()
    {
        // sharedPreferences comes from BaseSlidingActivity.
        return sharedPreferences;
    }

    public void showContent(Fragment fragment)
    {
        // Updated first, so a later onSaveInstanceState stores the new fragment.
        contentFragment = fragment;
        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // cost that such a change is not part of the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        getSlidingMenu().showContent();
        // Rebuilds the options menu for the new fragment.
        invalidateOptionsMenu();
    }

    /**
     * Failed version requests are ignored.
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {

    }

    @Override
    public void onResponse(Object response)
    {
        // The response is cast directly, so this listener expects requestVersion to deliver a
        // VersionInfo.
        checkVersion((VersionInfo) response);
    }
}
