/*
 * Full-screen pager for headline details. start() packs a 1-based list position and a year into
 * the intent. onCreate reads them, picks Chinese or English headlines from the intent action, and
 * requests that year's list through ApiClient, with this activity as both the data and the error
 * callback. The first non-empty onDataLoaded builds the HeadlinePagerAdapter and jumps to the
 * chosen page; later loads only hand the new list to the adapter. Swiping onto the last page loads
 * the same year again, and back or the up button finishes with the reverse slide animation.
 */
package com.sydarel.newconference.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydarel.newconference.domain.HeadlineInfo;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newsconference.R;

import java.util.List;

public class HeadLinePageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, Response.ErrorListener, DataCallback<HeadlineInfo>
{
    /**
     * Zero-based page to open once the first data arrives, derived in onCreate from the 1-based
     * position extra.
     */
    private int pageIndex;
    private ViewPager viewPager;
    private HeadlinePagerAdapter pagerAdapter;
    private int year;
    private int pageNumber = 1;
    private int pageSize = 10;

    /**
     * Chosen from the intent action in onCreate; loadPage switches on it to pick the Chinese or
     * English request.
     */
    private HeadlineType type;

    /**
     * 按年份获取头条列表数据
     */
    private void loadPage(int year)
    {
        // The spinner depends on FEATURE_INDETERMINATE_PROGRESS, requested in onCreate;
        // onDataLoaded and onErrorResponse hide it again.
        setProgressBarIndeterminateVisibility(true);
        switch (type) {
        case HeadLine:
            ApiClient.getInstance().loadHeadlines(this, this, String.valueOf(year));
            break;
        case HeadLineEn:
            ApiClient.getInstance().loadHeadlinesEn(this, this, String.valueOf(year));
            break;
        // Any other type falls back to the Chinese headline request.
        default:
            ApiClient.getInstance().loadHeadlines(this, this, String.valueOf(year));
            break;
        }
    }

    /**
     * 启动Activity
     * 
     * @param activity
     * @param action
     *            activity用途
     * @param position
     *            位置index
     * @param year
     *            查询条件年份
     */
    public static void start(Activity activity, String action, int position, int year) {
        // Extras carry the position and the year, while the action string decides the language;
        // onCreate recognises only showHeadLine and showHeadLineEn.
        Intent mIntent = new Intent(activity, HeadLinePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("year", year);
        mIntent.putExtras(bundle);
        mIntent.setAction(action);
        activity.startActivity(mIntent);
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // A failed request only stops the spinner, and the pager keeps whatever pages it already
        // shows.
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onDataLoaded(List<HeadlineInfo> data)
    {
        setProgressBarIndeterminateVisibility(false);
        // Null or empty results are ignored, so an empty reply never replaces loaded pages.
        if (data != null && data.size() > 0) {
            // The adapter is created once, and setCurrentItem runs only here, so the jump to
            // pageIndex happens only on the first non-empty load; later loads do not move the
            // pager from this method.
            if (pagerAdapter == null) {
                pagerAdapter = new HeadlinePagerAdapter(this, getSupportFragmentManager(), data);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(pageIndex);
            } else {
                pagerAdapter.setData(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.blue));
        actionBar.setDisplayShowHomeEnabled(false);

        Intent intent = getIntent();
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        pageIndex = bundle.getInt("position");
        year = bundle.getInt("year");
        // With position 23 and a pageSize of 10, pageNumber = 23 / 10 + 1 = 3, and pageSize
        // becomes 30, the number of items up to the end of that page.
        pageNumber = pageIndex / pageSize + 1;
        pageSize = pageNumber * pageSize;

        // The position is 1-based, so 23 becomes page index 22; 0 or negative values clamp to the
        // first page.
        if (pageIndex >= 1) {
            pageIndex--;
        } else {
            pageIndex = 0;
        }

        // Sets both the window title and which request loadPage makes.
        if ("showHeadLine".equals(action)) {
            setTitle("国新头条详情");
            type = HeadlineType.HeadLine;
        } else if ("showHeadLineEn".equals(action)) {
            setTitle("SCIO News");
            type = HeadlineType.HeadLineEn;
        }

        setContentView(R.layout.activity_headline_page);
        viewPager = (ViewPager) findViewById(R.id.a_headline_page_vp);
        viewPager.setOnPageChangeListener(this);

        // The year stays in a field so onPageSelected can reload the same year.
        loadPage(year);
    }

    /**
     * 捕获返回事件按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes with the mirror of the entry animation used in start().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Reaching the last page reloads the same year, and onDataLoaded then passes the new list
        // to the existing adapter.
        if (position == pagerAdapter.getCount() - 1) {
            loadPage(year);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
