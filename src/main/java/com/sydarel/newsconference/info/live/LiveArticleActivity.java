/*
 * Shows a live event screen: a header sized to a 16:9 strip across the display, a cover image
 * loaded through Volley, and a single-column list backed by LiveArticleAdapter. Two requests feed
 * that adapter independently. The doc-info request reports back through the activity's own
 * onResponse into showDoc, while the article-list request uses an inline listener that fills in
 * the news list. Each callback reuses the adapter if one exists and creates it otherwise. An
 * analytics event is opened in onCreate and closed in onDestroy, and session tracking follows
 * onResume and onPause.
 */
package com.sydarel.newsconference.info.live;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.DocInfo;
import com.sydarel.newsconference.bean.LiveInfo;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.volley.VolleyManager;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

public class LiveArticleActivity extends AppCompatActivity implements Response.Listener {

    private AppBarLayout appBar;
    private LinearLayout locateLayout;
    private ImageView videoImage;
    private RecyclerView recyclerView;

    private LiveArticleAdapter articleAdapter;

    /**
     * Read from the "liveInfo" intent extra; it may be null when the extra is absent, which
     * loadVideoImage checks for.
     */
    private LiveInfo liveInfo;

    private void loadVideoImage() {
        if (liveInfo == null) {
            return;
        }
        String url = liveInfo.getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            // The same placeholder drawable is shown while the image loads and if the request
            // fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(videoImage, R.drawable.default_space, R.drawable.default_space);
            ImageLoader imageLoader = VolleyManager.getInstance().getImageLoader();
            // This runs from onCreate before layout, so the view's width and height are normally
            // zero here, which Volley takes as no decode size limit.
            imageLoader.get(url, listener, videoImage.getWidth(), videoImage.getHeight());
        }
    }

    private void loadArticles() {
        // Doc-info results come back to this activity's onResponse, which passes them to showDoc.
        NewsApi.requestDocInfo(this);
        NewsApi.requestClazzList(new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                ClazzResponse response = (ClazzResponse) object;
                // Only code "0" is treated as success. Any other code shows the server's error
                // text in a toast and leaves the list as it was.
                if ("0".equals(response.getCode())) {
                    if (articleAdapter == null) {
                        articleAdapter = new LiveArticleAdapter(LiveArticleActivity.this, LiveArticleActivity.this.liveInfo, response.getData());
                        recyclerView.setAdapter(articleAdapter);
                    } else {
                        // An existing adapter keeps its doc info and only has its news list
                        // replaced.
                        articleAdapter.setNewsList(response.getData());
                    }
                    articleAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(LiveArticleActivity.this, response.getError(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMsg) {
            }

        }, "spzl/fbhhf/", 1, 10);
    }

    @Override
    public void onResponse(Object object) {
        // The cast relies on this activity being passed only to requestDocInfo, so results here
        // are expected to be DocInfo.
        showDoc((DocInfo) object);
    }

    /**
     * Failures of the doc-info request are ignored, leaving the default content in place.
     */
    @Override
    public void onError(String errorInfo) {
    }

    public void showDoc(DocInfo docInfo) {
        // The adapter is created with a null news list when doc info arrives before any article
        // list.
        if (articleAdapter == null) {
            articleAdapter = new LiveArticleAdapter(this, liveInfo, null);
            recyclerView.setAdapter(articleAdapter);
        }
        articleAdapter.setDocInfo(docInfo);
        articleAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the event once and starts its timed span, which onDestroy ends.
        GaldeZaProbe.onEvent("直播回放");
        GaldeZaProbe.onEventBegin("直播回放");
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
        setContentView(R.layout.activity_live_article);

        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        layoutParams.width  = getWindowManager().getDefaultDisplay().getWidth();
        // Keeps a 16:9 ratio using integer division; for example, a width of 1080 gives 9720 / 16
        // = 607.
        layoutParams.height = layoutParams.width * 9 / 16;
        appBar.setLayoutParams(layoutParams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        locateLayout = (LinearLayout) findViewById(R.id.locate);

        videoImage = (ImageView) findViewById(R.id.image_video);
        recyclerView = (RecyclerView) findViewById(R.id.list);

        // A one-column grid, which lays out like a vertical list, with dividers supplied by the
        // item decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // 加载文章
        loadArticles();

        // 先使用默认数据
        articleAdapter = new LiveArticleAdapter(this, liveInfo, null);
        // Shows a placeholder adapter built from liveInfo alone. It replaces any adapter already
        // set, and later callbacks update whichever adapter is current.
        recyclerView.setAdapter(articleAdapter);


        loadVideoImage();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        GaldeZaProbe.onEventEnd("直播回放");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Paired with onResume below; both pass this activity to the analytics agent.
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
