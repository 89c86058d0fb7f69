/*
 * Lets a signed-in user replace the account email address. Each edit of either field re-runs its
 * validator, which sets an error on the matching TextInputLayout and updates a flag, but only the
 * new-address flag drives the submit button's selected look. Submitting validates the new address
 * again, swaps the form for the progress view and sends the address through
 * HttpHelper.updateUserInfo under the "email" key. mEmailChangeListener then restores the form and
 * either shows the server message or stores the returned value and closes the screen with a
 * shared-element transition. The lifecycle overrides only wrap the super calls with tracing hooks.
 */
package com.sydarel.newsconference.views.user.settings.change;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.toolbox.widget.TextWatcherAdapter;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.lorvidor.library.http.core.response.base.Listener;

@NBSInstrumented
public class ChangeEmailActivity extends AppCompatActivity {

    public NBSTraceUnit _nbs_trace;

    private View mFromView;
    private View mProgressView;

    private EditText mEmailView;
    private EditText mNewView;

    private TextInputLayout mInputEmailView;
    private TextInputLayout mInputNewView;

    private Button mSubmitButton;
    /**
     * Both flags start true so the button looks unselected until a field has been validated; a
     * field that is never edited keeps its flag true.
     */
    private boolean mEmailError = true;
    private boolean mNewEmailError = true;

    /**
     * Callbacks for the update request; both paths first swap the progress view back for the form.
     */
    private Listener<String> mEmailChangeListener = new Listener<String>() {

        @Override
        public void onError(int rspCode, String strMsg) {
            App.showProgress(mProgressView, mFromView, false);
            // The server message goes under the new-address field, since that is the value that
            // was sent.
            mInputNewView.setError(strMsg);
        }

        @Override
        public void onResponse(boolean fromCache, String result) {
            App.showProgress(mProgressView, mFromView, false);
            // The value returned by the server, not the typed text, is stored both as the user's
            // email and as the saved username.
            UserService.getInstance().setEmail(result);
            Storage.setUsername(result);
            // Closing with the reverse transition returns to the screen that called change().
            ActivityCompat.finishAfterTransition(ChangeEmailActivity.this);
        }
    };

    /**
     * Other screens call this to open the activity; the given views become shared elements of the
     * scene transition.
     */
    public static void change(Activity activity, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity, new Intent(activity, ChangeEmailActivity.class), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_change_email);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_change_email);

        mFromView = findViewById(R.id.email_change_form);
        mProgressView = findViewById(R.id.progress);

        mInputEmailView = (TextInputLayout) findViewById(R.id.input_email);
        mInputNewView = (TextInputLayout) findViewById(R.id.input_email_new);

        mEmailView = (EditText) findViewById(R.id.email_old);
        mNewView = (EditText) findViewById(R.id.email_new);

        // Validation runs after every keystroke, so an error appears while typing and clears as
        // soon as the text becomes valid.
        mEmailView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                checkEmailError();
            }
        });

        mNewView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                checkNewEmailError();
            }
        });

        mSubmitButton = (Button) findViewById(R.id.goto_submit);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                attemptChange();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Starts with the form visible and the progress view hidden.
        App.showProgress(mProgressView, mFromView, false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();
        // The toolbar up arrow closes the screen with the reverse transition instead of navigating
        // to a parent activity.
        if (android.R.id.home == id) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    private void attemptChange() {
        // Re-validates rather than trusting the button look, so empty or malformed text never
        // reaches the request; the old-address field is not checked on this path.
        if (checkNewEmailError()) {
            return;
        }

        String email = mNewView.getText().toString();
        App.showProgress(mProgressView, mFromView, true);
        HttpHelper.updateUserInfo("email", email, mEmailChangeListener);
    }

    /**
     * Selection follows only the new-address flag; it styles the button but does not block clicks.
     */
    private void invalidateButton() {
        if (!mNewEmailError) {
            mSubmitButton.setSelected(true);
        } else {
            mSubmitButton.setSelected(false);
        }
    }

    /**
     * Returns true when the old-address text is empty or fails isEmailValid, putting the error and
     * focus on that field and keeping the result in mEmailError.
     */
    private boolean checkEmailError() {
        mInputEmailView.setError(null);
        String email = mEmailView.getText().toString();
        boolean cancel = false;
        int error = 0;

        // Empty text is reported as required before the format check, so only one message shows at
        // a time.
        if (TextUtils.isEmpty(email)) {
            error = R.string.error_field_required;
            cancel = true;
        } else if (!isEmailValid(email)) {
            error = R.string.error_invalid_email;
            cancel = true;
        }

        mEmailError = cancel;
        if (cancel) {
            mEmailView.requestFocus();
            mInputEmailView.setError(getString(error));
        }

        invalidateButton();
        return cancel;
    }

    /**
     * Uses the same rules as checkEmailError, for the new-address field. attemptChange relies on
     * true meaning invalid.
     */
    private boolean checkNewEmailError() {
        mInputNewView.setError(null);
        String email = mNewView.getText().toString();
        boolean cancel = false;
        int error = 0;

        if (TextUtils.isEmpty(email)) {
            error = R.string.error_field_required;
            cancel = true;
        } else if (!isEmailValid(email)) {
            error = R.string.error_invalid_email;
            cancel = true;
        }

        // The flag is stored before invalidateButton so the button reflects this result.
        mNewEmailError = cancel;
        if (cancel) {
            mNewView.requestFocus();
            mInputNewView.setError(getString(error));
        }

        invalidateButton();
        return cancel;
    }

    private boolean isEmailValid(String email) {
        String regex = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        return email.matches(regex);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded by the tracing hook before the default handling runs.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
