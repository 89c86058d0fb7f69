/*
 * Shows a topic detail page for a News item passed in the intent, with a pull-to-refresh list, a
 * collect toggle and a share button. onCreate reads the item, wires the buttons, then requests the
 * topic by its content id and shows the refreshing indicator; pulling down repeats the request.
 * Every response or failure ends the indicator through stopRefreshing, and a successful response
 * replaces the list adapter with a new SubjectAdapter. The collected flag mirrors CollectManager
 * state and drives the collect button's selected look.
 */
package com.sydarel.newsconference.info.subject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.SubjectResponse;
import com.sydarel.newsconference.toolbox.collect.CollectManager;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;

public class SubjectActivity extends AppCompatActivity implements Response.Listener {

    /**
     * The News object travels as a serializable extra under the key "id", which onCreate reads
     * back with the same key.
     */
    public static void start(Context context, News news) {
        Intent intent = new Intent(context, SubjectActivity.class);
        intent.putExtra("id", news);
        context.startActivity(intent);
    }

    protected PullToRefreshRecyclerView refreshView;
    protected View emptyView;
    protected ImageView collectButton;
    protected ImageView shareButton;

    /**
     * True when the item is stored in CollectManager. It is set in onCreate and flipped only after
     * a successful add or remove.
     */
    protected boolean collected;

    private SubjectAdapter subjectAdapter;

    private String cmsContentId;

    private News news;
    /**
     * Writes the current date and time, in abbreviated form, as the last-updated label of the
     * refresh header.
     */
    private void updateRefreshTime(PullToRefreshBase<RecyclerView> refresh) {
        String label = DateUtils.formatDateTime(this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refresh.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    private void updateCollectButton() {
        collectButton.setSelected(collected);
    }
    private void requestSubject() {
        // Results arrive in onResponse, and failures in onError.
        NewsApi.requestSubject(cmsContentId, this);
    }

    @Override
    public void onResponse(Object result) {
        // The cast assumes the topic request delivers a SubjectResponse.
        showSubject((SubjectResponse) result);
    }

    @Override
    public void onError(String errorInfo) {
        stopRefreshing();
    }

    public void showSubject(SubjectResponse subjectResponse) {
        // Refreshing stops before the code check, so the indicator ends even when the server
        // reports failure.
        stopRefreshing();
        String code = subjectResponse.getCode();
        // Any code other than "0" leaves the current adapter and list unchanged.
        if (!"0".equals(code)) {
            return;
        }
        // Each success builds a new adapter rather than updating the old one.
        subjectAdapter = new SubjectAdapter(this, subjectResponse);
        ((RecyclerView)refreshView.getRefreshableView()).setAdapter(subjectAdapter);
    }

    protected void toggleCollect() {
        // Removes by content id when the item is collected, and adds the whole News otherwise. If
        // CollectManager returns false, the flag stays as it was; the button is refreshed either
        // way.
        boolean ret = collected ? CollectManager.remove(news.getCmsContentId()) : CollectManager.add(news);
        if (ret) {
            collected = !collected;
        }
        updateCollectButton();
    }

    protected void share() {
        if (news == null) {
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(news.getTitle());
        oks.setTitleUrl(news.getPageUrl());
        // Uses the subtitle as the share text, falling back to the title when the subtitle is null
        // or empty.
        String text = news.getSubTitle();
        if (TextUtils.isEmpty(text)) {
            text = news.getTitle();
        }
        oks.setText(text);
        // The image is attached only when the item has a non-empty image URL.
        if (!TextUtils.isEmpty(news.getImageUrl())){
            oks.setImageUrl(news.getImageUrl());
        }
        oks.setUrl(news.getPageUrl());
        oks.setSiteUrl(news.getPageUrl());
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(news.getPageUrl());
        oks.show(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaldeZaProbe.onEvent("专题详情");
        // The extra is dereferenced directly, so this activity expects to be launched through
        // start with a non-null News.
        news = (News) getIntent().getSerializableExtra("id");
        cmsContentId = news.getCmsContentId();

        setContentView(R.layout.activity_subject);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        collectButton = (ImageView) findViewById(R.id.collect);
        shareButton = (ImageView) findViewById(R.id.share);
        // Both buttons are looked up with null checks, so a layout without them still opens.
        if (collectButton != null) {
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCollect();
                }
            });
            // The initial collected state is read from CollectManager before the button is drawn.
            collected = CollectManager.isCollected(news.getCmsContentId());
            updateCollectButton();
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);

        RecyclerView listView = refreshView.getRefreshableView();
        listView.setLayoutManager(new GridLayoutManager(this, 1));

        // Only a pull from the top of the list triggers a refresh.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = refreshView
                .getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel("上拉关闭当前页");
        startLabels.setReleaseLabel("放开关闭当前页");
        startLabels.setRefreshingLabel("放开关闭当前页");

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Each pull updates the timestamp label and reissues the topic request.
                updateRefreshTime(refreshView);
                requestSubject();
            }
        });
        requestSubject();
        // Shows the indicator for the first load, which stopRefreshing later ends.
        refreshView.setRefreshing(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            // After finish, the item is still passed to the superclass, and the superclass result
            // is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void stopRefreshing() {
        // Posted to the view's message queue, so onRefreshComplete runs on the UI thread on a
        // later pass rather than inside the current call.
        refreshView.post(refreshRunnable);
    }

    /**
     * One shared runnable is reused for every stop request.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView.onRefreshComplete();
        }
    };
}
