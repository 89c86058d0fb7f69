/*
 * Lets the user choose a year, or a year and month, for a time filter and returns it as a
 * formatted string in an activity result. time() passes the current value under
 * "argsOptionsAction". onCreate limits the year picker to 2016 through the current year, and the
 * month picker to a "不限" entry plus months 1 to 12. It then seeds both pickers from the current
 * value through parseIndex. The pickers' change listeners keep mYearValue and mMonthIndex in step.
 * The done button builds either "yyyy年" or "yyyy年M月" from them, the clear button returns an empty
 * string, and both finish with RESULT_OK. parseIndex reads back the same two formats, so a
 * returned value can be passed in again.
 */
package com.sydarel.newsconference.views.info.filter.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
@SuppressWarnings("unused")
public class HomeFilterTimeActivity extends AppCompatActivity {
    /**
     * Month picker labels: index 0 means no month limit, and indexes 1 to 12 show the month
     * number. Index and calendar month differ by one.
     */
    private static final String[] mMonthValues = new String[13];

    static {
        mMonthValues[0] = "不限";
        for (int i = 1; i <= 12; i++) {
            mMonthValues[i] = "" + i;
        }
    }

    public NBSTraceUnit _nbs_trace;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;

    /**
     * Both start at -1 and are overwritten by parseIndex in onCreate before the pickers read them.
     */
    private int mYearValue = -1;
    private int mMonthIndex = -1;

    private String mDefaultValue;

    /**
     * The action is the previous result (empty, "yyyy年" or "yyyy年M月"), passed back in to seed the
     * pickers.
     */
    public static void time(Activity from, String action, int requestCode, View... shared) {
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(from, shared);
        Intent intent = new Intent(from, HomeFilterTimeActivity.class);
        intent.putExtra("argsOptionsAction", action);
        from.startActivityForResult(intent, requestCode, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        mDefaultValue = getIntent().getStringExtra("argsOptionsAction");
        setContentView(R.layout.activity_home_filter_time);

        final android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("时间");
        }

        mYearPicker = (NumberPicker) findViewById(R.id.year);
        mMonthPicker = (NumberPicker) findViewById(R.id.month);

        mYearPicker.setMinValue(2016);
        // The upper bound is the device's current year, so the range grows each year.
        mYearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));

        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(mMonthValues.length - 1);
        mMonthPicker.setDisplayedValues(mMonthValues);

        // This must run before the setValue calls below, because it fills the two fields they
        // read.
        parseIndex(mDefaultValue);

        mYearPicker.setValue(mYearValue);
        mMonthPicker.setValue(mMonthIndex);

        // The listeners are attached after the initial setValue calls, so the seeded values
        // already sit in the fields and only user changes update them.
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYearValue = newVal;
            }
        });
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mMonthIndex = newVal;
            }
        });

        findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                actionDone(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Clear returns an empty string rather than cancelling, so the caller sees RESULT_OK with
        // no filter.
        findViewById(R.id.action_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                actionDone(true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();
        // Home finishes without setResult, so the caller gets a cancelled result and keeps its old
        // filter.
        if (android.R.id.home == id) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    /**
     * When clear is false and either field is negative, mDefaultValue keeps the value the activity
     * was started with, and that value is returned.
     */
    private void actionDone(boolean clear) {
        if (!clear) {
            if (mYearValue >= 0 && mMonthIndex >= 0) {
                // Index 0 is the "不限" entry, so only the year is returned, for example "2017年".
                if (mMonthIndex == 0) {
                    mDefaultValue = mYearValue + "年";
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, mYearValue);
                    // Day 1, so today's day of the month cannot roll a short month into the next.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // Picker index 3 becomes calendar month 2 (March), so year 2017 formats as
                    // "2017年3月".
                    calendar.set(Calendar.MONTH, mMonthIndex - 1);
                    mDefaultValue = formatDate(calendar.getTime());
                }
            }
        } else {
            mDefaultValue = "";
        }
        Intent data = new Intent();
        data.putExtra("argsOptionsAction", mDefaultValue);
        setResult(Activity.RESULT_OK, data);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Turns a value in one of the two returned formats back into picker positions. An empty value
     * selects the current year and month.
     */
    private void parseIndex(String defaultValue) {
        Date date;
        if (TextUtils.isEmpty(defaultValue)) {
            date = new Date();
        } else {
            // A year-only value such as "2017年" becomes "2017年1月" so the month-bearing pattern can
            // parse it. The month index is then forced to 0 below, which keeps "不限" selected.
            date = parseDate(defaultValue.contains("月") ? defaultValue : defaultValue + "1月");
        }
        // Date.getYear counts from 1900, and getMonth counts from 0. Adding 1 to the month lines
        // it up with the picker indexes, where 0 is reserved for "不限".
        mYearValue = date.getYear() + 1900;
        if (TextUtils.isEmpty(defaultValue) || defaultValue.contains("月")) {
            mMonthIndex = date.getMonth() + 1;
        } else {
            mMonthIndex = 0;
        }
    }

    /**
     * Any text the pattern cannot parse gives the current date, so a bad default value shows the
     * current year and month instead of failing.
     */
    private Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return new Date();
        }
        try {
            return getSimpleDateFormat().parse(date);
        } catch (ParseException ignore) {
            // fall back to the current date
        }
        return new Date();
    }

    private String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return getSimpleDateFormat().format(date);
    }

    /**
     * A new formatter on each call, since SimpleDateFormat holds mutable state. The same pattern
     * serves both parsing and formatting.
     */
    private SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat("yyyy年M月");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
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
