/*
 * Hosts the phone-change steps in one container, one fragment at a time. Each fragment calls
 * onStepCompleted with its own section number, and the activity replaces it with the fragment for
 * the next step or finishes after step 3.
 */
package com.sydarel.newsconference.users.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.sydarel.newsconference.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 更改手机号
 * <p/>
 * 步骤1： 输入当前的手机号码并获取验证码。
 * 步骤2： 输入新手机号码并获取验证码。
 * 步骤3： 完成。
 */
public class PhoneActivity extends AppCompatActivity implements BasePhoneFragment.OnFragmentInteractionListener {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhoneActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Step should start from 1.
     */
    @Override
    public void onStepCompleted(int step) {
        // Step 3 is the last, so completing it closes the activity; any other step n loads step
        // n+1, for example 1 leads to 2.
        if (step == 3) {
            finish();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, BasePhoneFragment.newInstance(step + 1));
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After re-creation the FragmentManager restores the current step itself, so adding step 1
        // again would push the user back to the start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, BasePhoneFragment.newInstance(1));
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returns true to mark the home press as handled after finishing.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
