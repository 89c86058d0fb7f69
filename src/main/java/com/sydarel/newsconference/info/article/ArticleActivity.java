/*
 * Article detail screen built on the info base. The `News` from the intent opens it, and a push
 * notification can replace that item by content id. `bindArticle` builds the adapter, then
 * `loadComments` leads to `loadArticle`. `loadArticle` asks for the article body, which is
 * answered through this class's `onResponse`/`onError`, and for class data through its own
 * listener. `articleLoaded` decides whether `onResume` asks again. Back, up and the next-page
 * action all open the home screen at tab 0.
 */
package com.sydarel.newsconference.info.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.ColumnEventIds;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.Article;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.HomeActivity;
import com.sydarel.newsconference.info.BaseInfoActivity;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.bean.NewsItemResponse;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseInfoActivity implements Response.Listener<Article> {

  /**
   * Created by `bindArticle` only when news is non-null, which is why the text-size hook and
   * `onDestroy` check it for null.
   */
  private ArticleAdapter articleAdapter;
  /**
   * Set true once the article request is sent and false by any failed reply, so `onResume` asks
   * again only after a failure or before the first request.
   */
  private boolean articleLoaded = false;

  /**
   * 启动文章页面
   */
  public static void start(Context context, News news) {
    Intent intent = new Intent(context, ArticleActivity.class);
    intent.putExtra("object", news);
    context.startActivity(intent);
  }

  /**
   * Only reply code "0" is used: it replaces news, refreshes the collect button, rebuilds the
   * adapter and loads the article. Errors are ignored.
   */
  private void loadNews(String contentId) {
    NewsApi.getNewsItem(new Response.Listener<NewsItemResponse>() {
      @Override
      public void onResponse(NewsItemResponse response) {
        if ("0".equals(response.getCode())) {
          news = response.getData();
          loadCollectedState();
          updateCollectButton();
          bindArticle();
          loadComments();
        }

      }

      @Override
      public void onError(String error) {
      }
    }, contentId);
  }

  /**
   * 绑定文章内容
   */
  private void bindArticle() {
    if (news == null) {
      return;
    }
    // Sends an analytics event keyed by the item's column id.
    GaldeZaProbe.onEvent(ColumnEventIds.eventIdOf(news.getCmsColumnId()));
    ActionBar actionBar = getSupportActionBar();
    // The column name replaces the screen title only when it is non-empty.
    if (actionBar != null && !TextUtils.isEmpty(news.getCmsColumnName())) {
      actionBar.setTitle(news.getCmsColumnName());
    }
    articleAdapter = new ArticleAdapter(ArticleActivity.this, news, null, null);
    // Same RecyclerView that the base refresh layout wraps.
    RecyclerView recyclerView = (RecyclerView) refreshLayout.getRefreshableView();
    recyclerView.setAdapter(articleAdapter);
  }

  /**
   * 去首页
   */
  private void goHome() {
    HomeActivity.startWithTab(this, 0);
    finish();
  }

  @Override
  protected RecyclerView.ItemDecoration createItemDecoration() {
    return new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_article;
  }

  @Override
  protected void onDataLoaded(List<News> dataList) {
    super.onDataLoaded(dataList);
  }

  /**
   * 没有资讯时显示空视图，否则加载文章内容
   */
  private void loadComments() {
    // With no item the empty view is shown and nothing is requested.
    if (news == null) {
      emptyView.setVisibility(View.VISIBLE);
      return;
    }
    emptyView.setVisibility(View.GONE);
    loadArticle();
  }

  /**
   * 加载文章内容
   */
  private void loadArticle() {
    if (news == null) {
      return;
    }
    String articleId = news.getCmsContentId();
    if (!TextUtils.isEmpty(articleId)) {
      // The reply arrives at this activity's `onResponse` or `onError`; the flag is raised now,
      // before it comes back.
      NewsApi.getArticle(this, articleId);
      articleLoaded = true;
      // Class data is fetched alongside the article: code "0" feeds the adapter, another code
      // shows the error text as a toast, and a failed request shows the empty view and ends the
      // refresh.
      NewsApi.getClazz(new Response.Listener<ClazzResponse>() {
        @Override
        public void onResponse(ClazzResponse response) {
          if ("0".equals(response.getCode())) {
            articleAdapter.setClazzData(response.getData());
            articleAdapter.notifyDataSetChanged();
          } else {
            Toast.makeText(ArticleActivity.this, response.getError(), Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onError(String s) {
          emptyView.setVisibility(View.VISIBLE);
          postCompleteRefresh();
        }
      }, articleId);
    }
  }

  @Override
  protected void onTextSizeChanged(int textSize) {
    if (articleAdapter != null)
      articleAdapter.notifyDataSetChanged();
  }

  /**
   * 显示文章内容
   */
  public void showArticle(Article article) {
    // Cleared first, so any reply that is null or has an error code leaves the flag false and the
    // next resume retries.
    articleLoaded = false;
    if (article != null && "0".equals(article.getErrorCode())) {
      articleLoaded = true;
      emptyView.setVisibility(View.GONE);
      if (news != null) {
        // Copies the article body into the item's summary.
        news.setSummary(article.getContent());
      }
      articleAdapter.setArticle(article);
      RecyclerView recyclerView = (RecyclerView) refreshLayout.getRefreshableView();
      recyclerView.setAdapter(articleAdapter);
    } else {
      emptyView.setVisibility(View.VISIBLE);
    }
    // Ends the pull-to-refresh on both success and failure.
    postCompleteRefresh();
  }

  @Override
  protected void loadFirstPage() {
    // Pull-to-refresh reloads the current article.
    loadComments();
  }

  @Override
  protected void loadNextPage() {
    // Asking for a further page leaves for the home screen instead.
    goHome();
  }

  /**
   * 返回键
   */
  @Override
  public void onBackPressed() {
    goHome();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must come before `super.onCreate`, because the base `onCreate` reads the collect state from
    // news.
    news = (News) getIntent().getSerializableExtra("object");
    super.onCreate(savedInstanceState);
    bindArticle();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (articleAdapter != null)
      articleAdapter.release();
  }

  /**
   * 获取文章内容失败
   */
  @Override
  public void onError(String message) {
    articleLoaded = false;
    emptyView.setVisibility(View.VISIBLE);
    postCompleteRefresh();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up opens the home screen, then the base handling still runs.
    if (item.getItemId() == android.R.id.home) {
      goHome();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * 获取文章内容成功
   */
  @Override
  public void onResponse(Article response) {
    showArticle(response);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // A push click can carry JSON custom content, and its "tag" value is loaded as a content id.
    // Malformed content is ignored.
    XGPushClickedResult click = XGPushManager.onActivityStarted(this);
    if (click != null) {
      String customContent = click.getCustomContent();
      if (customContent != null && customContent.length() != 0) {
        try {
          JSONObject obj = new JSONObject(customContent);
          if (!obj.isNull("tag")) {
            String tag = obj.getString("tag");
            System.out.println("###### tag:" + tag);
            loadNews(tag);
          }
        } catch (JSONException | NumberFormatException e) {}
      }
    }

    // For example, on the first resume after `onCreate` the flag is false, so the article is
    // requested. After a successful `showArticle` it is true, and later resumes skip the request.
    if (!articleLoaded) {
      loadComments();
    }
  }
}
