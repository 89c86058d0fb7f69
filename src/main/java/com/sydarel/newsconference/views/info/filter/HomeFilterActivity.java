/*
 * Collects a search keyword plus time, department, spokesman and media filters and opens the
 * result screen with them. Each picker view's tag holds the raw value returned by its option
 * screen, which is "code,label" for department, spokesman and media, while the view shows only the
 * label or "不限制" when empty. Tapping a picker starts an option activity with the current tag and a
 * request code. onActivityResult routes the "argsOptionsAction" extra back to the matching setter
 * by that code. Search checks the keyword, strips the codes through getRealData, fills a
 * FilterRequestEntity and hands it to HomeFilterResultActivity, and reset clears all four pickers.
 */
package com.sydarel.newsconference.views.info.filter;

import android.content.Context;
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
import android.widget.EditText;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.http.req.FilterRequestEntity;
import com.sydarel.newsconference.toolbox.widget.view.EditSelectView;
import com.sydarel.newsconference.views.info.filter.options.HomeFilterListActivity;
import com.sydarel.newsconference.views.info.filter.options.HomeFilterListMediaActivity;
import com.sydarel.newsconference.views.info.filter.options.HomeFilterTimeActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class HomeFilterActivity extends AppCompatActivity {
    /**
     * The four request codes tell onActivityResult which picker a result belongs to, so they must
     * stay distinct.
     */
    private static final int REQUEST_CODE_TIME = 0x01;
    private static final int REQUEST_CODE_DEPARTMENT = 0x02;
    private static final int REQUEST_CODE_SPOKESMAN = 0x03;
    private static final int REQUEST_CODE_MEDIA = 0x04;

    public NBSTraceUnit _nbs_trace;

    public static void homeFilter(Context activity) {
        Intent intent = new Intent(activity, HomeFilterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * A view's tag stays null until a result arrives or reset runs, so an untouched filter reaches
     * the request as null, whereas after a reset it is "".
     */
    private EditSelectView mTimeSelectView;
    private EditSelectView mDepartmentSelectView;
    private EditSelectView mSpokesmanSelectView;
    private EditSelectView mMediaSelectView;
    private EditText mKeyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);

        setContentView(R.layout.activity_home_filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mKeyView = (EditText) findViewById(R.id.search_key);
        //提交搜索
        findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // An empty keyword only shows an inline error and returns, so no request is built.
                String key = mKeyView.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    mKeyView.setError("关键字不能为空.");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                FilterRequestEntity filter = new FilterRequestEntity();
                //过滤关键字
                filter.setKeyWords(key);
                filter.setAppid("YOUR_APP_ID");
                //过滤参数
                String departmentData = (String) mDepartmentSelectView.getTag();
                String spokesmanData = (String) mSpokesmanSelectView.getTag();
                String mediaData = (String) mMediaSelectView.getTag();

                //传真实值到服务端,去除字典值只保留选项内容
                filter.setMac(getRealData(departmentData));
                filter.setSpeaker(getRealData(spokesmanData));
                filter.setMedia(getRealData(mediaData));

                // Time is sent exactly as stored, without getRealData, unlike the three list
                // filters.
                filter.setTime((String) mTimeSelectView.getTag());

                // The tapped search button is passed along with the filled request to the result
                // screen.
                HomeFilterResultActivity.filterResult(HomeFilterActivity.this,filter,v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //重置参数
        findViewById(R.id.action_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                resetValue();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //时间，部门，发言人 , 媒体
        mTimeSelectView = (EditSelectView) findViewById(R.id.time_picker);
        // Unlike the other three pickers, time listens on the whole view through
        // setOnClickListener and opens its own time screen.
        mTimeSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                HomeFilterTimeActivity.time(HomeFilterActivity.this,
                        (String) mTimeSelectView.getTag(),
                        REQUEST_CODE_TIME,
                        v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mDepartmentSelectView = (EditSelectView) findViewById(R.id.department_picker);
        // Passes the current stored tag, the title resource and the department request code; the
        // chosen value returns through onActivityResult.
        mDepartmentSelectView.setOnValueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                HomeFilterListActivity.options(HomeFilterActivity.this,
                        (String) mDepartmentSelectView.getTag(),
                        R.string.filter_options_department,
                        REQUEST_CODE_DEPARTMENT,
                        v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Reuses the same list screen as department, distinguished only by the title resource and
        // request code.
        mSpokesmanSelectView = (EditSelectView) findViewById(R.id.spokesman_picker);
        mSpokesmanSelectView.setOnValueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                HomeFilterListActivity.options(HomeFilterActivity.this,
                        (String) mSpokesmanSelectView.getTag(),
                        R.string.filter_options_spokesman,
                        REQUEST_CODE_SPOKESMAN,
                        v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Media opens a separate list activity, but its result is handled the same way.
        mMediaSelectView = (EditSelectView) findViewById(R.id.media_picker);
        mMediaSelectView.setOnValueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                NBSActionInstrumentation.onClickEventEnter(v, this);
                HomeFilterListMediaActivity.options(HomeFilterActivity.this,
                        (String) mMediaSelectView.getTag(),
                        R.string.filter_options_media,
                        REQUEST_CODE_MEDIA,
                        v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        if (android.R.id.home == item.getItemId()) {
            // The toolbar up arrow finishes with the reverse scene transition.
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }

        boolean onOptionsItemSelected$result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return onOptionsItemSelected$result;
    }

    /**
     * 赋值:时间选择框
     */
    private void setTimeValue(String value) {
        // The tag keeps the raw time value and the display shows the same text, with "不限制" when it
        // is null or empty.
        mTimeSelectView.setTag(value);
        mTimeSelectView.setValue(TextUtils.isEmpty(value) ? "不限制" : value);
    }


    /**
     * 赋值:部门选择框
     */
    private void setDepartmentValue(String value) {
        // The tag keeps the full value so it can be sent back to the picker later; the display
        // strips the code, so "12,Foreign Ministry" shows "Foreign Ministry".
        mDepartmentSelectView.setTag(value);
        mDepartmentSelectView.setValue(TextUtils.isEmpty(value) ? "不限制" : getRealData(value));
    }

    /**
     * 赋值:发言人选择框
     */
    private void setSpokesmanValue(String value) {
        // Same storage rule as department: full value in the tag, label only on screen.
        mSpokesmanSelectView.setTag(value);
        mSpokesmanSelectView.setValue(TextUtils.isEmpty(value) ? "不限制" : getRealData(value));
    }


    /**
     * 赋值:媒体类型选择框
     */
    private void setMediaValue(String value) {
        // Same storage rule as department, applied to the media filter.
        mMediaSelectView.setTag(value);
        mMediaSelectView.setValue(TextUtils.isEmpty(value) ? "不限制" : getRealData(value));
    }


    /**
     * 重置参数值
     */
    private void resetValue() {
        // Empty strings rather than null are stored, so after a reset every tag is "" and the
        // display falls back to "不限制".
        setTimeValue("");//设置面板显示和存储的值
        setDepartmentValue("");
        setSpokesmanValue("");
        setMediaValue("");
    }

    /**
     * 参数格式为: 字典值,选项 .
     * 去除字典值返回选项内容.
     */
    private String getRealData(String data) {
        // Only a value that splits into exactly two parts is reduced, so "7,Press" gives "Press".
        // "Press" or "a,b,c" come back unchanged, and null or "" are returned as they are. Because
        // split drops trailing empty parts, "7," gives one part and stays "7,".
        if (!TextUtils.isEmpty(data)) {
            String[] arr = data.split(",");
            if (arr.length == 2) {
                data = arr[1];
            }
        }
        return data;
    }

    /**
     * 有参数时传值.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent leaves every filter as it was. resultCode is not checked, so any returned
        // Intent is applied, a missing extra arrives as null and clears that filter, and unknown
        // request codes are ignored.
        if (data != null) {
            String current = data.getStringExtra("argsOptionsAction");
            switch (requestCode) {
                case REQUEST_CODE_DEPARTMENT:
                    setDepartmentValue(current);
                    break;
                case REQUEST_CODE_MEDIA:
                    setMediaValue(current);
                    break;
                case REQUEST_CODE_SPOKESMAN:
                    setSpokesmanValue(current);
                    break;
                case REQUEST_CODE_TIME:
                    setTimeValue(current);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the key press for tracing before the default handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The restart, resume, start and stop overrides here only report to the tracing agent
        // around the superclass call.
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
