/*
 * Lets the user type a feedback message plus a second, unchecked user field and send both to the
 * server. The message is validated on every edit and again on submit, and the submit button's
 * selected state follows whether the message is non-empty. Sending goes through HttpHelper with
 * this activity as the listener, so the outcome returns through onError or onResponse, each of
 * which only shows a toast. The lifecycle methods also report to a tracing agent.
 */
package com.sydarel.newsconference.views.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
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
public class FeedbackActivity extends AppCompatActivity implements Listener<String> {
    public NBSTraceUnit _nbs_trace;

    /**
     * Opens this screen with a scene-transition bundle that TransitionCompat builds from the given
     * shared views.
     */
    public static void feedback(Activity context, View... shares) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(context, shares);
        ActivityCompat.startActivity(context, new Intent(context, FeedbackActivity.class), options);
    }

    private Button mActionButton;
    private EditText mMessageView;
    private EditText mUserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_settings_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.title_activity_feedback);

        mMessageView = (EditText) findViewById(R.id.feedback_message);
        mUserView = (EditText) findViewById(R.id.feedback_user);
        // Validating after each edit keeps the error and the button state in step with the text as
        // it is typed.
        mMessageView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                checkMessageError();
            }
        });
        mActionButton = (Button) findViewById(R.id.goto_submit);

        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                submitFromClick(view);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Button clicks arrive here, wrapped in tracing calls by the click listener, and go on to the
     * send attempt.
     */
    final void submitFromClick(View view) {
        attemptSendMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();

        if (android.R.id.home == id) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelected;
    }


    /**
     * Returns true when sending must stop; whitespace-only text passes, since TextUtils.isEmpty
     * checks only for null or zero length.
     */
    private boolean checkMessageError() {
        // Clearing first lets a now non-empty message remove an error set by an earlier check.
        mMessageView.setError(null);

        String message = mMessageView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a non-empty message.
        if (TextUtils.isEmpty(message)) {
            focusView = mMessageView;
            cancel = true;
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
            // Empty text gets the required-field error and focus moves to the message field.
            mMessageView.setError(getString(R.string.error_field_required));
        }
        // The button is selected only while the message is valid: typing one character selects it,
        // deleting it again unselects it.
        mActionButton.setSelected(!cancel);
        return cancel;
    }

    private void attemptSendMessage() {
        // Checking again here means a click on an empty message, even before any edit, shows the
        // error instead of sending.
        if (checkMessageError()) {
            return;
        }
        String message = mMessageView.getText().toString();
        String user = mUserView.getText().toString();
        // Both fields travel as one string joined by an underscore: user "ann" and message "hi"
        // give "ann_hi", and an empty user gives "_hi".
        HttpHelper.feedback(user + "_" + message, this);
    }

    @Override
    public void onError(int code, String message) {
        // Every failure code shows the same connection error toast; the code and message are not
        // shown.
        Toast.makeText(this, R.string.error_connect, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(boolean isSucceed, String response) {
        // Shows a fixed confirmation toast; the fields keep their typed text.
        Toast.makeText(this, "提交成功, 感谢您的宝贵意见和建议!", Toast.LENGTH_SHORT).show();
    }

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
