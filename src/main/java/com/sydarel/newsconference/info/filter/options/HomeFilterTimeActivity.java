/*
 * Lets the user pick a year and month and hands the choice back to the calling activity as a
 * formatted string. onCreate reads the incoming "argOptionsAction" value, parses it into the
 * DatePicker's starting date, and hides the picker's day column. Every picker change reformats
 * selectedDate. Done returns selectedDate under the same extra key with RESULT_OK, Clear returns
 * an empty string, and Up finishes without setting a result.
 */
package com.sydarel.newsconference.info.filter.options;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.sydarel.newsconference.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HomeFilterTimeActivity extends AppCompatActivity {

    /**
     * Current choice in the year-month text form; it starts as the caller's value, kept as passed
     * even if it fails to parse, or as today's formatted month when that value is empty.
     */
    private String selectedDate;

    /**
     * A null date yields an empty string instead of reaching the formatter.
     */
    private String formatDate(Date date) {
        return date == null ? "" : createDateFormat().format(date);
    }

    private void returnResult(String selectedDate) {
        Intent data = new Intent();
        data.putExtra("argOptionsAction", selectedDate);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Empty or unparseable input falls back to the current moment, so the picker always receives a
     * real date.
     */
    private Date parseDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return new Date();
        }
        try {
            return createDateFormat().parse(dateStr);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * The pattern has no day, so any day in a month formats to the same string, and parsing that
     * string lands on day 1 of the month; a new formatter is built on every call.
     */
    private SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy年M月");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDate = getIntent().getStringExtra("argOptionsAction");
        setContentView(R.layout.activity_home_filter_time);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        DatePicker picker = (DatePicker) findViewById(R.id.datePicker);
        // Walks the picker's own view tree (child 0, then child 0, then the third child) and hides
        // that view so only the year and month fields show.
        ViewGroup parent1 = (ViewGroup) picker.getChildAt(0);
        ViewGroup parent2 = (ViewGroup) parent1.getChildAt(0);
        final View daysPicker = parent2.getChildAt(2);
        daysPicker.setVisibility(View.GONE);
        Calendar date = Calendar.getInstance();
        if (!TextUtils.isEmpty(selectedDate)) {
            date.setTime(parseDate(selectedDate));
        } else {
            selectedDate = formatDate(date.getTime());
        }
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                // The hidden day field is still set here, but formatDate drops it, so selectedDate
                // changes only when the year or month changes.
                Calendar date = Calendar.getInstance();
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectedDate = formatDate(date.getTime());
            }
        });
        findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(selectedDate);
            }
        });
        // Clear reuses the result path with an empty string, the same value formatDate gives for a
        // null date.
        findViewById(R.id.action_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult("");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without calling setResult, so the caller gets no date back.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
