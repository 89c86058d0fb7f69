/*
 * Runs a keyword-only news search that shows stored search history first, then lists results and
 * loads further pages when the list is pulled up. The activity passes itself to
 * NewsApi.searchNews, so results arrive in onResponse, which forwards to onSearchResponse, and
 * failures arrive in onError. The page, state and reachedEnd fields link those callbacks to the
 * pull-up handler: a submitted query resets page to 1, pull-up increments it, and a failed later
 * page rolls it back.
 */
package com.sydarel.newsconference.search;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.storage.SearchHistory;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;
import com.sydarel.newsconference.users.collection.CollectionAdapter;

import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, Response.Listener {

  private TextView emptyView;
  private PullToRefreshRecyclerView listView;

  /**
   * Page starts at 1; state follows showState, where 1 is the starting history mode in which
   * pull-up is refused.
   */
  private int page = 1;
  private boolean reachedEnd = false;
  private int state = 1;
  private String keyword;
  private CollectionAdapter adapter;

  private void setRefreshTime(PullToRefreshBase<RecyclerView> refreshView) {
    String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
  }

  private SearchView searchView;

  /**
   * Later pages are appended with addAll. On page 1, no items shows the empty view, and otherwise
   * a new adapter replaces the history list. The refresh spinner is finished in every case.
   */
  private void showResults(List<News> news) {
    if (adapter != null && page != 1) {
      adapter.addAll(news);
      adapter.notifyDataSetChanged();
    } else {
      if (news == null || news.size() == 0) {
        showState(3);
      } else {
        showState(2);
        RecyclerView contentView = listView.getRefreshableView();
        adapter = new CollectionAdapter(this, news);
        contentView.setAdapter(adapter);
      }
    }
    finishRefresh();
  }

  /**
   * Modes 1 and 2 show the list and mode 3 shows only the empty view; the stored value gates
   * pull-up.
   */
  private void showState(int state) {
    this.state = state;
    switch (state) {
      case 1: {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        break;
      }
      case 2: {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        break;
      }
      case 3: {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
      }
    }
  }

  private void showSearchHistory() {
    List<String> historyList = SearchHistory.getHistory();
    HistoryAdapter adapter = new HistoryAdapter(this, historyList);
    RecyclerView contentView = listView.getRefreshableView();
    contentView.setAdapter(adapter);
  }

  /**
   * Hides the keyboard, adds the keyword to history only if it is not already there, and requests
   * the current page with this activity as the listener.
   */
  private void search() {
    App.hideKeyboard(this, emptyView);

    if (!SearchHistory.contains(keyword)) {
      SearchHistory.add(keyword);
    }

    NewsApi.searchNews(this, keyword, page);
  }

  public void onSearchResponse(ClazzResponse response) {
    if ("0".equals(response.getCode())) {
      showResults(response.getData());
      // reachedEnd becomes true once the adapter holds at least the server total, for example a
      // total of 15 with 15 items; parseInt throws if the total is not numeric.
      int total = Integer.parseInt(response.getTotalNumber());
      if (adapter != null) {
        reachedEnd = total <= adapter.getItemCount();
      }
    } else {
      // A code other than "0" rolls back a pull-up page as onError does, or shows the empty view
      // for page 1.
      if (page != 1) {
        page--;
      } else {
        showState(3);
      }
      finishRefresh();
    }

  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Only a submitted query sets the keyword, and each submit restarts at page 1; returning false
    // lets SearchView run its default submit handling.
    page = 1;
    keyword = query;
    search();
    return false;
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // Typed text is ignored until it is submitted.
    return false;
  }

  protected void finishRefresh() {
    // Posted so that onRefreshComplete runs after the current callback, including when called from
    // onRefresh itself.
    listView.post(refreshDoneTask);
  }

  Runnable refreshDoneTask = new Runnable() {
    @Override
    public void run() {
      listView.onRefreshComplete();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    emptyView = (TextView) findViewById(R.id.empty);
    emptyView.setText(R.string.empty_search);
    listView = (PullToRefreshRecyclerView) findViewById(R.id.list);
    RecyclerView contentView = listView.getRefreshableView();
    contentView.setLayoutManager(new GridLayoutManager(this, 1));
    contentView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    // 上拉刷新
    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override
      public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Pull-up loads the next page only after a search has left mode 1 and while reachedEnd is
        // false; otherwise it shows a no-more-data toast and ends the spinner.
        if (state != 1 && !reachedEnd) {
          setRefreshTime(refreshView);
          page++;
          search();
        } else {
          Toast.makeText(SearchActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
          finishRefresh();
        }
      }
    });

    // 显示历史记录
    showSearchHistory();
    showState(1);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_search, menu);
    // The SearchView is the action view of the expandable menu item; setIconified(false) opens its
    // text field at once.
    searchView = (SearchView) menu.findItem(R.id.action_search_expends).getActionView();
    searchView.setIconified(false);
    searchView.setQueryHint("请输入关键字");
    searchView.setOnQueryTextListener(this);
    return true;
  }

  @Override
  public void onError(String errorMessage) {
    // Undoes the pull-up increment so the failed page is requested again next time; a failed first
    // page shows the empty view instead.
    if (page != 1) {
      page--;
    } else {
      showState(3);
    }
    finishRefresh();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_search) {
      return true;
    } else if (id == android.R.id.home) {
      // Home finishes the activity and still passes the item on to the superclass handler.
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResponse(Object s) {
    onSearchResponse((ClazzResponse) s);
  }
}
