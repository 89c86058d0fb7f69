/*
 * Opened through about() with a shared-element transition from the caller's views; onCreate fills
 * the toolbar, name and version, and Up closes it through the reverse transition.
 */
package com.sydarel.newsconference.views.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;

/**
 * About screen: the app's name and its installed version.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * The given views become the shared elements, and the resulting bundle is passed as the start
     * options; calls with no views still start the screen.
     */
    public static void about(Activity activity, View... views) {
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity,
                new Intent(activity, AboutActivity.class), bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_about);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() may return null, so the Up arrow is enabled only when there is an
        // action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_about);

        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        try {
            // versionName is the installed package's own value; the checked NameNotFoundException
            // is only logged, and the version text then keeps what the layout gives it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // Runs the return transition back to the caller's shared views before finishing, where
            // the platform supports it; otherwise it simply finishes.
            ActivityCompat.finishAfterTransition(this);
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
