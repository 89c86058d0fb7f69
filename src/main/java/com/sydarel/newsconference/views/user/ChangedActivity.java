/*
 * Lets a user change their password with a two-field form, current password and new password. Each
 * field is checked as the user types. The current password must match the one kept in Storage. The
 * new one must pass the same length and character rules and differ from the current one. The two
 * error flags drive the button's selected state, and submitting re-runs both checks before calling
 * HttpHelper.changePassword. A success response stores the new password and closes the screen with
 * its transition, while other responses and errors only hide the progress view.
 */
package com.sydarel.newsconference.views.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.galdeza.libs.user.model.ErrorMessage;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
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
public class ChangedActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;

    // UI references.
    private EditText mPasswordView;
    private EditText mNewPasswordView;
    private TextInputLayout mInputPasswordView;
    private TextInputLayout mInputNewPasswordView;

    private Button mChangedButton;
    private View mProgressView;
    private View mParentView;
    /**
     * Holds the submitted new password between the request and its response so that a success can
     * store it; it is cleared on a request error.
     */
    private String mNewPassword;

    // These flags hold whether the matching field currently shows an error.
    private boolean mPasswordError = true;
    /**
     * Both start true, so the button stays unselected until each field has passed its check at
     * least once.
     */
    private boolean mNewPasswordError = true;

    /**
     * Starts this screen with a scene transition built from the given shared views; the intent
     * carries no extras.
     */
    public static void changed(Activity activity, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity,
                new Intent(activity, ChangedActivity.class),
                options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_changed);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_changed);

        // Set up the password change form.
        mProgressView = findViewById(R.id.progress);
        mParentView = findViewById(R.id.changed_form);

        mInputPasswordView = (TextInputLayout) findViewById(R.id.input_password);
        mInputNewPasswordView = (TextInputLayout) findViewById(R.id.input_conform);

        mPasswordView = (EditText) findViewById(R.id.password);
        mNewPasswordView = (EditText) findViewById(R.id.conform);

        mChangedButton = (Button) findViewById(R.id.changed_button);
        mChangedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onChangeButtonClick(view);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Typing in the current password rechecks only that field and then refreshes the button.
        mPasswordView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkPasswordError();
            }
        });

        mNewPasswordView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The new field is checked only after the current password has passed, so its
                // errors do not appear while the first field is still wrong.
                if (!mPasswordError) {
                    checkNewPasswordError();
                }
            }
        });

        // The keyboard's done action, or an enter key reported as IME_NULL, submits the form just
        // as the button does.
        mNewPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptChange();
                return true;
            }
            return false;
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    final void onChangeButtonClick(View view) {
        attemptChange();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // The up arrow closes the screen with the reverse transition instead of the default
        // handling.
        if (android.R.id.home == item.getItemId()) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean bool = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return bool;
    }

    /**
     * Attempts to change the password entered in the form.
     * If there are form errors (invalid password, missing fields, etc.), the
     * errors are presented and no request is made.
     */
    private void attemptChange() {
        // Submission does not rely on the button state: both checks run again here, the current
        // password first, and any error stops before the request is sent.
        if (checkNewPasswordError()) {
            return;
        }

        String oldPassword = mPasswordView.getText().toString();
        mNewPassword = mNewPasswordView.getText().toString();

        // The progress view is shown after the request is started; the listener hides it on both
        // response and error.
        HttpHelper.changePassword(oldPassword, mNewPassword, mChangedListener);
        // Show a progress spinner while the request runs.
        App.showProgress(mProgressView, mParentView, true);
    }

    /**
     * Selected marks the button as ready only when both fields currently pass; it does not block
     * clicks.
     */
    private void invalidateButton() {
        if (!mPasswordError && !mNewPasswordError) {
            mChangedButton.setSelected(true);
        } else {
            mChangedButton.setSelected(false);
        }
    }

    /**
     * Returns true when the current password fails. Checks run in order (empty, length, character
     * type, match against Storage) and only the first failure is shown. Example: "abcd" fails
     * length, "abcde" fails type, and "abc12" must then equal the stored password.
     */
    private boolean checkPasswordError() {
        // Reset errors.
        mInputPasswordView.setError(null);
        String password = mPasswordView.getText().toString();
        String errorMessage;
        boolean cancel = true;
        View focusView;

        if (TextUtils.isEmpty(password)) {
            errorMessage = getString(R.string.error_field_required);
            focusView = mPasswordView;
        } else if (!isPasswordLongEnough(password)) {
            errorMessage = getString(R.string.error_invalid_password);
            focusView = mPasswordView;
        } else if (!isPasswordType(password)) {
            errorMessage = getString(R.string.error_invalid_password_type);
            focusView = mPasswordView;
        } else if (!isPasswordCorrect(password)) {
            errorMessage = getString(R.string.error_invalid_password_error);
            focusView = mPasswordView;
        } else {
            cancel = false;
            focusView = null;
            errorMessage = null;
        }

        // On error the field takes focus and shows the message; either way the flag is stored and
        // the button refreshed.
        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
            mInputPasswordView.setError(errorMessage);
        }
        mPasswordError = cancel;
        invalidateButton();
        return cancel;
    }

    /**
     * Returns true if either field fails. When the current password fails, the new field's error
     * and flag are left as they were. Otherwise the new password goes through the empty, length
     * and type checks and must differ from the current text.
     */
    private boolean checkNewPasswordError() {
        if (checkPasswordError()) {
            return true;
        }
        // Reset errors.
        mInputNewPasswordView.setError(null);
        String password = mPasswordView.getText().toString();
        String newPassword = mNewPasswordView.getText().toString();
        String errorMessage;
        boolean cancel = true;
        View focusView;

        if (TextUtils.isEmpty(newPassword)) {
            errorMessage = getString(R.string.error_field_required);
            focusView = mNewPasswordView;
        } else if (!isPasswordLongEnough(newPassword)) {
            errorMessage = getString(R.string.error_invalid_password);
            focusView = mNewPasswordView;
        } else if (!isPasswordType(newPassword)) {
            errorMessage = getString(R.string.error_invalid_password_type);
            focusView = mNewPasswordView;
        } else if (newPassword.equals(password)) {
            errorMessage = getString(R.string.error_invalid_password_conform);
            focusView = mNewPasswordView;
        } else {
            cancel = false;
            focusView = null;
            errorMessage = null;
        }

        if (cancel) {
            // There was an error; focus the form field with the error.
            focusView.requestFocus();
            mInputNewPasswordView.setError(errorMessage);
        }
        mNewPasswordError = cancel;
        invalidateButton();
        return cancel;
    }

    /**
     * More than four characters, so at least five.
     */
    private boolean isPasswordLongEnough(@NonNull String password) {
        return password.length() > 4;
    }

    /**
     * Rejects text made only of ASCII letters or only of digits, while mixing them or adding any
     * other character passes: "abcdef" and "123456" fail, "abc123" and "abcde!" pass.
     */
    private boolean isPasswordType(@NonNull String password) {
        return !(password.matches("^[A-Za-z]+$") || password.matches("^[0-9]*$"));
    }

    /**
     * Fails when no password is stored, so an empty stored value never matches.
     */
    private boolean isPasswordCorrect(String password) {
        String oldPassword = Storage.getPassword();
        return !TextUtils.isEmpty(oldPassword) && oldPassword.equals(password);
    }

    private Listener<ErrorMessage> mChangedListener = new Listener<ErrorMessage>() {
        @Override
        public void onResponse(boolean isFormCache, ErrorMessage response) {
            // The progress view is hidden before the code is read.
            App.showProgress(mProgressView, mParentView, false);
            int code = Integer.parseInt(response.getErrorCode());

            // Only code 0 counts as success: the new password replaces the stored one, so later
            // checks compare against it, and the screen closes. Any other code leaves the form
            // open with the typed values.
            if (code == 0) {
                Storage.setPassword(mNewPassword);
                ActivityCompat.finishAfterTransition(ChangedActivity.this);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            // The request failed, so the pending new password is dropped and the form becomes
            // usable again.
            mNewPassword = null;
            App.showProgress(mProgressView, mParentView, false);
        }
    };

    /**
     * The remaining overrides only report key and lifecycle events to the tracing instrumentation
     * around the framework calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
