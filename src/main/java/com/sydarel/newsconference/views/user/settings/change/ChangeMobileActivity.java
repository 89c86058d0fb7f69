/*
 * Hosts the number change as a sequence of ChangeMobileFragment instances in R.id.container, each
 * told its step through the "argsState" argument. The fragment calls onNext with its own step when
 * it is done, and the activity either swaps in the next step or closes. Steps are not put on the
 * back stack, so Back leaves the whole screen, not just one step.
 */
package com.sydarel.newsconference.views.user.settings.change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;

/**
 * Changing the account's mobile number in two steps of {@link ChangeMobileFragment}:
 * state 1 takes the new number and its SMS code, state 2 confirms; onNext of the last step
 * closes the screen.
 */
public class ChangeMobileActivity extends AppCompatActivity implements ChangeMobileFragment.OnInteractionListener {

    /**
     * Steps run from STATE_FIRST to STATE_LAST; onNext treats any state at or above STATE_LAST as
     * the end.
     */
    private static final int STATE_FIRST = 1;
    private static final int STATE_LAST = 2;

    /**
     * The given views become the shared elements of the opening transition, which is passed as the
     * start options.
     */
    public static void changeMobile(Activity activity, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity,
                new Intent(activity, ChangeMobileActivity.class), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_change_mobile);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_change_mobile);

        // A recreated activity gets its current step back from the fragment manager.
        if (savedInstanceState == null) {
            showStep(STATE_FIRST);
        }
    }

    @Override
    public void onNext(int state) {
        // For example, onNext(1) shows step 2, and onNext(2) closes the screen.
        if (state >= STATE_LAST) {
            ActivityCompat.finishAfterTransition(this);
        } else {
            showStep(state + 1);
        }
    }

    private void showStep(int state) {
        // Each step gets a new fragment, and replace removes the one shown before it.
        Fragment fragment = new ChangeMobileFragment();
        Bundle args = new Bundle();
        args.putInt("argsState", state);
        fragment.setArguments(args);
        // The commit runs asynchronously, so the new step appears after the current message loop
        // pass.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // Up closes from any step, without going back to the first one.
            ActivityCompat.finishAfterTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
