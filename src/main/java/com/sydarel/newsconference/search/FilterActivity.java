/*
 * Runs a news search screen that combines a typed keyword with optional filter buttons in an
 * end-side drawer, and loads more results when the list is pulled up. On creation it shows the
 * stored search history, then loads filter categories from NewsApi.getFilters and builds one table
 * of toggle buttons per tab. The selected buttons are remembered in two fields that search()
 * reads. Each search calls NewsApi.filterNews with an anonymous listener that either replaces or
 * extends the result adapter and updates reachedEnd. The page, state and reachedEnd fields are
 * shared by keyword submit, the drawer's Submit button and the pull-up handler, so each fresh
 * query resets page to 1 before calling search().
 */
package com.sydarel.newsconference.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzItem;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.newhttp.bean.FilterResponse;
import com.sydarel.newsconference.toolbox.storage.SearchHistory;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;
import com.sydarel.newsconference.users.collection.CollectionAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FilterActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, Response.Listener {

  /**
   * Index into tableLayouts and titleViews; also passed to addFilterButtons to choose the column
   * count and which selection field a button updates.
   */
  final private int TAB_TIMES = 0;
  final private int TAB_CONFERENCE = 1;
  final private int TAB_VIDEO = 2;
  final private int TAB_ARTICLE = 3;

  private TableLayout[] tableLayouts;
  private TextView[] titleViews;

  private TextView emptyView;
  private PullToRefreshRecyclerView listView;

  /**
   * Page requested from the server, starting at 1; the pull-up handler increments it and the error
   * handler rolls it back if that load fails.
   */
  private int page = 1;
  /**
   * Set from the server's total count after each successful page; once true, pull-up shows a toast
   * instead of loading.
   */
  private boolean reachedEnd = false;
  /**
   * Display mode set by showState: 1 is the starting mode after history is shown, 2 shows results,
   * 3 shows the empty view. Pull-up loading is refused while it is 1.
   */
  private int state = 1;
  private String keyword;
  private CollectionAdapter adapter;
  private ProgressDialog progressDialog;

  /**
   * The selected button of the times tab, and the single selected button shared by the conference,
   * video and article tabs; each is null when nothing is selected in its group. Their tags hold
   * the ClazzType that search() reads.
   */
  private View selectedTimeView;
  private View selectedConferenceView;

  public static void start(Activity activity) {
    Intent intent = new Intent(activity, FilterActivity.class);
    activity.startActivity(intent);
  }


  /**
   * Stamps the pull-to-refresh header with the current date and time in abbreviated form.
   */
  private void setRefreshTime(PullToRefreshBase<RecyclerView> refreshView) {
    String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
  }

  private SearchView searchView;

  /**
   * Builds rows of toggle buttons for one tab from the category list, filling each row left to
   * right, and then sets the tab's title.
   */
  private void addFilterButtons(ClazzItem clazzItem, final int tab) {
    List<ClazzType> clazzTypes = clazzItem.getLists();
    // 每行显示种类数
    int column = 3;
    // Times get four columns and articles two; conference and video keep three.
    if (tab == TAB_TIMES) {
      column = 4;
    } else if (tab == TAB_ARTICLE) {
      column = 2;
    }
    int length = clazzTypes.size();
    // For example, 10 types with 4 columns give rows = 2 + 1 = 3 and lastRowColumn = 10 % 4 = 2,
    // so the rows hold 4, 4 and 2 buttons; 8 types give 2 full rows of 4. Each button's type index
    // is i * column + j.
    int rows = length / column + (length % column == 0 ? 0 : 1);
    int lastRowColumn = length % column == 0 ? column : (length % column);
    for (int i = 0; i < rows; i++) {
      TableRow row = new TableRow(this);
      int columnCount = (i == rows - 1) ? lastRowColumn : column;
      for (int j = 0; j < columnCount; j++) {
        final ClazzType type = clazzTypes.get(i * column + j);
        View convertView = View.inflate(this, R.layout.view_filter_button, null);
        final TextView button = (TextView) convertView.findViewById(R.id.title);
        // The first column gets no left padding and the last column gets no right padding.
        convertView.setPadding(j == 0 ? 0 : 10, 10, j == columnCount - 1 ? 0 : 10, 10);
        // The tag carries the ClazzType, so search() can later read its title or url from the
        // selected view.
        button.setTag(type);
        button.setText(type.getTitle());
        button.setBackgroundResource(R.drawable.selector_filter_button);
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Toggles this button, then unselects the button previously recorded for its group.
            // Tapping the already selected button leaves it unselected and records null; tapping
            // another button moves the selection to it, so each group keeps at most one selected
            // button.
            button.setSelected(!button.isSelected());
            boolean selected = button.isSelected();
            if (tab == TAB_TIMES) {
              if (selectedTimeView != null) {
                selectedTimeView.setSelected(false);
              }
              selectedTimeView = selected ?  button : null;
            } else {
              if (selectedConferenceView != null) {
                selectedConferenceView.setSelected(false);
              }
              selectedConferenceView = selected ?  button : null;
            }
          }
        });
        row.addView(convertView);
      }
      tableLayouts[tab].addView(row);
    }
    titleViews[tab].setText(clazzItem.getTitle() + (tab == TAB_TIMES ? "筛选" : ""));
  }

  /**
   * Later pages are appended to the existing adapter. For page 1, or before any adapter exists, an
   * empty list switches to the empty view and a non-empty one gets a new adapter, which also
   * replaces the history adapter. The refresh spinner is finished in every case.
   */
  private void showResults(List<News> news) {
    if (adapter != null && page != 1) {
      adapter.addItems(news);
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
   * Modes 1 and 2 both show the list and hide the empty view, and mode 3 does the reverse; the
   * stored value is what the pull-up handler checks.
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

  /**
   * Looks up the four filter tables and titles into arrays indexed by the TAB constants, and wires
   * the drawer's Reset and Submit buttons. It must run before loadFilters, whose callback writes
   * into these arrays.
   */
  private void initViews() {
    tableLayouts = new TableLayout[4];
    titleViews = new TextView[4];

    tableLayouts[TAB_TIMES] = (TableLayout) findViewById(R.id.table_times);
    tableLayouts[TAB_CONFERENCE] = (TableLayout) findViewById(R.id.table_conference);
    tableLayouts[TAB_VIDEO] = (TableLayout) findViewById(R.id.table_video);
    tableLayouts[TAB_ARTICLE] = (TableLayout) findViewById(R.id.table_article);

    titleViews[TAB_TIMES] = (TextView) findViewById(R.id.title_time);
    titleViews[TAB_CONFERENCE] = (TextView) findViewById(R.id.title_conference);
    titleViews[TAB_VIDEO] = (TextView) findViewById(R.id.title_video);
    titleViews[TAB_ARTICLE] = (TextView) findViewById(R.id.title_article);

    findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clearSelection();
      }
    });

    findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Submitting filters always starts again from the first page.
        page = 1;
        search();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // 关闭侧滑
        drawer.closeDrawer(Gravity.END);
      }
    });
  }

  /**
   * Unselects and forgets both recorded buttons; a group with no selection is left as it is.
   */
  private void clearSelection() {
          if (selectedTimeView != null) {
            selectedTimeView.setSelected(false);
            selectedTimeView = null;
          }
          if (selectedConferenceView != null) {
            selectedConferenceView.setSelected(false);
            selectedConferenceView = null;
          }
  }

  /**
   * Fetches the filter categories. A null response is ignored, a code other than "0" adds no
   * buttons, and a transport error switches to the empty view; on success each of the four
   * ClazzItems fills its own tab.
   */
  private void loadFilters() {
    NewsApi.getFilters(new Response.Listener() {
      public void onFilterResponse(FilterResponse response) {
        if (response == null) {
          return;
        }
        if ("0".equals(response.getCode())) {
          ClazzItem times = response.getTimes();
          ClazzItem conference = response.getConferences();
          ClazzItem video = response.getVideos();
          ClazzItem article = response.getArticles();
          addFilterButtons(times, TAB_TIMES);
          addFilterButtons(conference, TAB_CONFERENCE);
          addFilterButtons(video, TAB_VIDEO);
          addFilterButtons(article, TAB_ARTICLE);
        }
      }

      @Override
      public void onError(String errorMessage) {
        showState(3);
      }

      @Override
      public void onResponse(Object o) {
        onFilterResponse((FilterResponse) o);
      }
    });
  }

  /**
   * Creates the dialog on first use and reuses it afterwards.
   */
  private void showProgress() {
         if (progressDialog == null) {
           progressDialog = new ProgressDialog(this);
           progressDialog.setMessage("加载中...");
         }
        progressDialog.show();
  }

  private void hideProgress() {
        if (progressDialog != null) {
          progressDialog.dismiss();
        }
      }

  /**
   * Puts the stored search history into the result list until a successful search replaces the
   * adapter.
   */
  private void showSearchHistory() {
    List<String> historyList = SearchHistory.getHistory();
    HistoryAdapter adapter = new HistoryAdapter(this, historyList);
    RecyclerView contentView = listView.getRefreshableView();
    contentView.setAdapter(adapter);
  }

  /**
   * Hides the keyboard, then returns without a request when there is no keyword and no selected
   * filter button. Otherwise it records a non-empty keyword in history and requests the current
   * page, sending the selected time button's title and the selected conference-group button's url,
   * or null where nothing is selected.
   */
  private void search() {
    App.hideSoftInput(this, emptyView);
    if (TextUtils.isEmpty(keyword) && (selectedTimeView == null) && (selectedConferenceView == null)) {
          return;
    }
    if (!TextUtils.isEmpty(keyword)) {
      // Removing an existing entry before adding keeps the keyword from being added a second time.
      if (SearchHistory.contains(keyword)) {
        SearchHistory.remove(keyword);
      }
      SearchHistory.add(keyword);
    }

    String time = selectedTimeView != null ? ((ClazzType) selectedTimeView.getTag()).getTitle() : null;
    String conference = selectedConferenceView != null ? ((ClazzType) selectedConferenceView.getTag()).getUrl() : null;
    NewsApi.filterNews(new Response.Listener() {
          public void handleResponse(ClazzResponse response) {
            listView.requestFocus();
            hideProgress();
            if ("0".equals(response.getCode())) {
              showResults(response.getData());
              // Compares the server total with the items now held. For example, with a total of 25
              // and 20 items shown, 25 <= 20 is false, so more can load; once 25 items are held,
              // reachedEnd becomes true. Integer.parseInt throws if totalNumber is not a decimal
              // integer.
              int total = Integer.parseInt(response.getTotalNumber());
              if (adapter != null) {
                reachedEnd = total <= adapter.getItemCount();
              }
            } else {
              // A code other than "0" is handled the same way as a network error.
              onError(response.getError());
            }
          }

          @Override
          public void onError(String errorMessage) {
            hideProgress();
            finishRefresh();
            // Undoes the increment of a failed pull-up so the same page is requested next time; a
            // failed first page shows the empty view instead.
            if (page > 1) {
              page--;
            } else {
              showState(3);
            }
          }

          @Override
          public void onResponse(Object o) {
            handleResponse((ClazzResponse) o);
          }
        }, keyword, time, conference, page
);
  }

  /**
   * Handles a ClazzResponse delivered through the activity's own Response.Listener methods: code
   * "0" shows results and updates reachedEnd as search() does, and any other code shows the empty
   * view without changing page.
   */
  public void onSearchResponse(ClazzResponse response) {
    if ("0".equals(response.getCode())) {
      showResults(response.getData());
      int total = Integer.parseInt(response.getTotalNumber());
      if (adapter != null) {
        reachedEnd = total <= adapter.getItemCount();
      }
    } else {
      showState(3);
    }

  }

  /**
   * Starts a fresh keyword search at page 1 with all filter selections cleared, then shows the
   * progress dialog that the request callbacks dismiss. Returning false leaves SearchView to run
   * its default submit handling.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    page = 1;
    keyword = query;
    // 清除已选内容
    clearSelection();
    search();
    showProgress();
    // 关闭软键盘
    App.hideSoftInput(this, searchView);
    return false;
  }

  /**
   * Replaces the action bar content with the given layout, stretched to fill it, and returns the
   * inflated view, or null when there is no action bar. Inflating against a spare LinearLayout
   * with attach set to false lets the root's layout parameters be resolved without adding it
   * anywhere.
   */
  public View createActionBarView(int resId) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(false);
      //实例化搜索框
      View v = getLayoutInflater().inflate(resId, new LinearLayout(this), false);
      actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
      return v;
    }
    return null;
  }

  /**
   * Tracks the typed text, so the drawer's Submit button and pull-up searches use the current
   * keyword even before it is submitted.
   */
  @Override
  public boolean onQueryTextChange(String query) {
    keyword = query;
    return false;
  }

  /**
   * Sets the keyword and puts it into the search view with the submit flag, then runs page 1 of
   * the search.
   */
  public void setSearchQuery(String searchQuery) {
    keyword = searchQuery;
    searchView.setQuery(searchQuery, true);
    page = 1;
    search();
  }

  /**
   * Posting runs onRefreshComplete after the current callback has returned, including when this is
   * called from inside onRefresh.
   */
  protected void finishRefresh() {
    listView.post(refreshDoneTask);
  }

  Runnable refreshDoneTask = new Runnable() {
    @Override
    public void run() {
      listView.onRefreshComplete();
    }
  };

  @Override
  public void onBackPressed() {
    // Back first closes the filter drawer if it is open; only a second press leaves the activity.
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(Gravity.END)) {
      drawer.closeDrawer(Gravity.END);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GaldeZaProbe.onEvent("搜索");
    setContentView(R.layout.activity_filter);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Makes the filter drawer four fifths of the screen width; for example, a 1080 px wide display
    // gives 864 px.
    int width = getWindowManager().getDefaultDisplay().getWidth();
    View parentView = findViewById(R.id.header_filter_parent);
    ViewGroup.LayoutParams params = parentView.getLayoutParams();
    params.width = (width * 4) / 5;
    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    parentView.setLayoutParams(params);

    initViews();
    // emptyView and listView must be assigned before showSearchHistory and showState below use
    // them.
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
        // Pull-up loads the next page only after a search has moved the state away from 1, while
        // reachedEnd is false and a keyword or a filter button is set; otherwise it reports that
        // there is no more data and ends the spinner.
        if (state != 1 && !reachedEnd && (!TextUtils.isEmpty(keyword) || selectedTimeView != null
            || selectedConferenceView != null)) {
          setRefreshTime(refreshView);
          page++;
          search();
        } else {
          Toast.makeText(FilterActivity.this, "没有更多数据...", Toast.LENGTH_SHORT).show();
          finishRefresh();
        }
      }
    });

    // 显示历史记录
    showSearchHistory();
    // Starting in mode 1 blocks pull-up until a search changes the mode; loadFilters then fills
    // the drawer when its response arrives.
    showState(1);
    loadFilters();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_search, menu);
    // The custom view holds the SearchView and a back button; onActionViewExpanded opens the
    // search field at once.
    View view = createActionBarView(R.layout.view_search);
    searchView = (SearchView) view.findViewById(R.id.search);
    searchView.setQueryHint("请输入关键字");
    searchView.onActionViewExpanded();
    searchView.setOnQueryTextListener(this);
    // 返回按钮
    view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FilterActivity.this.finish();
      }
    });
    return true;
  }

  @Override
  public void onError(String errorMessage) {
    // Errors delivered to the activity's own listener switch to the empty view.
    showState(3);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The search item is consumed with no action, home finishes the activity, and the filter item
    // hides the keyboard and opens the drawer from the end side.
    if (id == R.id.action_search) {
      return true;
    } else if (id == android.R.id.home) {
      finish();
      return true;
    } else if (id == R.id.action_filter) {
      // 打开侧滑
      App.hideSoftInput(this, emptyView);
      DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawer.openDrawer(Gravity.END);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paired with the call in onResume to report this screen's visible period to the analytics
    // agent.
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResponse(Object s) {
    onSearchResponse((ClazzResponse) s);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }
}
