/*
 * Shows a consent screen with two panels: a tips panel whose text carries two tappable links that
 * open agreement pages in a web screen, and a back panel shown after the user declines. The ok and
 * cancel handlers decide what to do only from whether the tips panel is visible, so the same two
 * methods serve the buttons on both panels. Agreeing on the tips panel saves the first-launch flag
 * and moves on to the main screen. Declining once switches to the back panel, and declining there
 * hands off to FinishAllActivity. The lifecycle and key overrides only wrap the framework calls
 * with the tracing agent's hooks.
 */
package com.sydarel.newsconference.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.views.info.FullWebActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.lorvidor.library.http.core.cache.SharedPreferencesCache;

@NBSInstrumented
public class UserTipsActivity extends AppCompatActivity {

    public NBSTraceUnit _nbs_trace;
    private TextView tvCancel;
    private TextView tvOk;
    private TextView text;
    private TextView tv_exit;
    private TextView tv_back;
    /**
     * Panel with the tips text and the agree and decline buttons; its visibility is the one piece
     * of state that ok, cancel and onBackPressed branch on.
     */
    private RelativeLayout user_tips_root;
    /**
     * Panel shown after a first decline, holding the exit and back buttons; every branch below
     * sets it opposite to user_tips_root.
     */
    private RelativeLayout user_back_root;

    /**
     * 启动对应 Activity
     *
     * @param activity Activity
     */
    public static void start(Activity activity, View... views) {
        // The passed views become shared elements of the scene transition, and the bundle goes
        // along with the start so the animation can run.
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity, new Intent(activity, UserTipsActivity.class), bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate so the whole creation is measured;
        // activityCreateEndIns at the end closes it.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tips);

        // Views must be looked up before initView, which attaches spans and listeners to them.
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        text = (TextView) findViewById(R.id.textt);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_back = (TextView) findViewById(R.id.tv_back);

        user_tips_root = (RelativeLayout) findViewById(R.id.user_tips_root);
        user_back_root = (RelativeLayout) findViewById(R.id.user_back_root);


        initView();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {

        String string = getString(R.string.user_tips);

        // The span offsets below are fixed character indexes into this string resource, so editing
        // or translating the text moves the links off their words.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);

        // The first link covers characters 48 to 52 (the end, 48 + 5 = 53, is exclusive) and opens
        // the first agreement page.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                startWebView(HttpHelper.url("http://app.scio.gov.cn/userAgreement.html"));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                // Removing the underline leaves the link as plain text; its color comes from the
                // separate foreground spans below.
                ds.setUnderlineText(false);
            }
        }, 48, 48 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second link covers characters 55 to 59 (from 48 + 7 up to an exclusive 60), leaving
        // two characters between the two links.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                startWebView(HttpHelper.url("http://app.scio.gov.cn/privacyAgreement.html"));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 48 + 7, 48 + 7 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置链接文字颜色
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 48 - 1, 48 + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The color spans use their own ranges: 47 to an exclusive 53 for the first link and 54 to
        // an exclusive 60 for the second, so each starts one character before its clickable range.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 48 + 6, 48 + 6 + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(spannableStringBuilder);


        // Cancel and exit share cancel(), and ok and back share ok(); which action happens depends
        // on the panel visible at tap time.
        tvCancel.setOnClickListener(v -> cancel(v));
        tvOk.setOnClickListener(v -> ok(v));

        tv_exit.setOnClickListener(v -> cancel(v));
        tv_back.setOnClickListener(v -> ok(v));
    }

    private void ok(View v) {

        // A visible tips panel means the user agreed: false is stored under APP_USER_TIPS as the
        // first-launch record, then the main screen opens and this one finishes after its exit
        // transition.
        if (user_tips_root.getVisibility() == View.VISIBLE) {

            SharedPreferencesCache.put(getApplicationContext(), "APP_USER_TIPS", false); // 设置首次启动持久化缓存
            MainActivity.main(this);
            ActivityCompat.finishAfterTransition(this);
        } else {
            // Reached from the back button on the decline panel; it returns to the tips panel
            // without saving anything.
            user_tips_root.setVisibility(View.VISIBLE);
            user_back_root.setVisibility(View.GONE);

        }

    }

    private void cancel(View v) {
        // A first decline only swaps the panels; a second decline, from the back panel, goes to
        // FinishAllActivity.finish.
        if (user_tips_root.getVisibility() == View.VISIBLE) {
            user_tips_root.setVisibility(View.GONE);
            user_back_root.setVisibility(View.VISIBLE);

        } else {
            FinishAllActivity.finish(this);
        }

    }

    @Override
    public void onBackPressed() {

        // The back key never leaves this screen; it only flips between the two panels.
        if (user_tips_root.getVisibility() == View.VISIBLE) {
            user_tips_root.setVisibility(View.GONE);
            user_back_root.setVisibility(View.VISIBLE);

        } else {
            user_tips_root.setVisibility(View.VISIBLE);
            user_back_root.setVisibility(View.GONE);

        }
    }


    private void startWebView(String loactionUrl) {
        // Both links open in the same web screen, titled with the protocol string.
        FullWebActivity.web(this, loactionUrl, getString(R.string.title_activity_protocol));
    }

    /**
     * This override and the lifecycle overrides below only bracket the super call with the tracing
     * agent's hooks.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());

        super.onStop();
    }

}
