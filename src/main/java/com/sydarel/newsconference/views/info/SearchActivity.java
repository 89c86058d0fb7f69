/*
 * Runs a search screen that shows saved search keywords while idle and paged news results after a
 * search, with a right-hand drawer of filter buttons built from a server response. mCurrentState
 * is shared by the query listener, both adapters and the history task, and refreshViewStates turns
 * it into either the list or the empty-text view. Submitting text, tapping a history entry or
 * pressing the drawer's submit button all go through reSearch, which stores the keyword and has
 * SearchResultAdapter load pages through HttpHelper.filterSearch. History is read off the main
 * thread by HistoryTask, which attaches the adapter prepared by setSearchHistoryList.
 */
package com.sydarel.newsconference.views.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.Column;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.http.ItemEntity;
import com.sydarel.newsconference.entity.http.resp.FiltersResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.db.search.SearchKeyResolver;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
import com.sydarel.newsconference.views.holder.news.plane.ImageHolder;
import com.sydarel.newsconference.views.holder.news.plane.SubjectHolder;
import com.sydarel.newsconference.views.holder.news.plane.TextHolder;
import com.sydarel.newsconference.views.holder.news.plane.VideoHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.ref.WeakReference;
import java.util.List;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.list.MlRefreshLoaderAdapter;
import org.lorvidor.library.list.core.MlAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

@NBSInstrumented
@SuppressWarnings({"unused", "deprecation"})
@SuppressLint("InflateParams")
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    // Values for mCurrentState; refreshViewStates shows the empty text for EMPTY_SEARCH and
    // EMPTY_HISTORY and the list for the other three.
    interface State {
        int IDLE = 0;
        int SEARCHING = 1;
        int SEARCHED = 2;
        int EMPTY_SEARCH = 3;
        int EMPTY_HISTORY = 4;
    }

    // Starts this screen with the given views as shared elements of a scene transition, so they
    // animate into the matching views here.
    public static void search(Activity activity, View... views) {
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity, new Intent(activity, SearchActivity.class), bundle);
    }

    public NBSTraceUnit _nbs_trace;
    // Indexes into mTables and mTitleFilters, both of length 4, and pick how many filter buttons
    // refreshTabs puts in each row.
    private final int TYPE_TIME = 0,
            TYPE_CONFERENCE = 1,
            TYPE_VIDEO = 2,
            TYPE_ARTICLE = 3;
    private PullToRefreshRecyclerView mRefreshView;
    private TableLayout[] mTables;
    private TextView[] mTitleFilters;
    private TextView mEmptyView;
    private SearchView mSearchView;
    // Currently selected button of the time group, or null; at most one time filter is selected at
    // once.
    private View mLastSelectTimeView;
    // Currently selected button across the conference, video and article groups together, so
    // choosing a video filter deselects a chosen conference filter.
    private View mLastSelectObjView;
    private int mCurrentState = State.IDLE;
    private SearchResultAdapter mAdapter;
    private SearchHistoryAdapter mSearchHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SearchActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        // Shared elements scale from center-crop to fit-center on entry and back on return; this
        // window API exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
            getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(
                    ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));
        }
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Blank title so only the custom search view set up in setActionBarLayout shows in the
        // bar.
        setTitle("");

        // 无数据内容状态View
        mEmptyView = (TextView) findViewById(R.id.empty);

        initHeaderView();

        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycler_refresh);
        RecyclerView refreshView = mRefreshView.getRefreshableView();
        refreshView.setLayoutManager(new LinearLayoutManager(this));
        refreshView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Pull-to-refresh reloads history while IDLE; in any other state it reruns the last search
        // with the query and filter keys the result adapter already holds.
        mRefreshView.setOnRefreshListener(pulled -> {
            if (mCurrentState == State.IDLE) {
                setSearchHistoryList();
            } else if (mAdapter != null) {
                mAdapter.reload();
            }
        });

        // The filter request and the history load both complete asynchronously, so either may
        // finish first.
        initFilters();
        setSearchHistoryList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // Fills the two lookup arrays by TYPE constant; refreshTabs relies on these slots existing
    // before filter data arrives.
    private void initHeaderView() {
        mTables = new TableLayout[4];
        mTitleFilters = new TextView[4];
        mTables[TYPE_TIME] = (TableLayout) findViewById(R.id.table_times);
        mTables[TYPE_CONFERENCE] = (TableLayout) findViewById(R.id.table_conference);
        mTables[TYPE_VIDEO] = (TableLayout) findViewById(R.id.table_video);
        mTables[TYPE_ARTICLE] = (TableLayout) findViewById(R.id.table_article);
        mTitleFilters[TYPE_TIME] = (TextView) findViewById(R.id.title_time);
        mTitleFilters[TYPE_CONFERENCE] = (TextView) findViewById(R.id.title_conference);
        mTitleFilters[TYPE_VIDEO] = (TextView) findViewById(R.id.title_video);
        mTitleFilters[TYPE_ARTICLE] = (TextView) findViewById(R.id.title_article);

        findViewById(R.id.reset).setOnClickListener(view -> filterReset());
        // Submit searches with whatever text is in the search view plus the selected filters, then
        // hides the drawer.
        findViewById(R.id.submit).setOnClickListener(view -> {
            filterSearch();
            closeDrawer();
        });
    }

    // Back closes an open filter drawer first and only leaves the screen when it is already
    // closed.
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Rebuilds the custom action bar view each time the menu is prepared, replacing mSearchView;
    // filterSearch and history taps read mSearchView, so they depend on this having run.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mSearchView = setActionBarLayout();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        int id = item.getItemId();
        // Home finishes with the return transition; the filter item opens the drawer instead of
        // reaching the superclass.
        if (android.R.id.home == id) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        } else if (R.id.action_filter == id) {
            openDrawer();
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    // Inflates the search bar layout, expands its SearchView with a hint and routes its query
    // events to this activity; the layout's own back button also finishes with the transition.
    // Showing only the custom view drops the title and home-up flags set in onCreate. Returns null
    // when there is no action bar.
    private SearchView setActionBarLayout() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customNav = View.inflate(this, R.layout.view_menu_search, null);
            SearchView searchView = (SearchView) customNav.findViewById(R.id.search);
            searchView.setQueryHint("请输入关键字");
            searchView.onActionViewExpanded();
            searchView.setOnQueryTextListener(this);

            View back = customNav.findViewById(R.id.back);
            back.setOnClickListener(view -> ActivityCompat.finishAfterTransition(this));

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customNav);
            return searchView;
        }
        return null;
    }

    // Hides the keyboard before sliding in the drawer so it does not cover the filter buttons.
    private void openDrawer() {
        App.hideSoftInput(this, mEmptyView);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
    }

    // Maps mCurrentState to visibility: the two empty states hide the list and show a
    // state-specific message, every other state shows the list and hides the message.
    private void refreshViewStates() {
        if (mCurrentState == State.EMPTY_SEARCH) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
            mEmptyView.setText(R.string.empty_search_text);
        } else if (mCurrentState == State.EMPTY_HISTORY) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
            mEmptyView.setText(R.string.empty_search_history);
        } else {
            mRefreshView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    // Requests the filter lists and lays out one table per group; a null response or a non-zero
    // code is ignored, and so are errors, leaving the drawer tables as they were.
    private void initFilters() {
        HttpHelper.getFilters(new Listener<FiltersResponseEntity>() {
            @Override
            public void onResponse(boolean isCache, FiltersResponseEntity response) {
                if (null == response || response.getCode() != 0) {
                    return;
                }
                refreshTabs(response.getTimes(), TYPE_TIME);
                refreshTabs(response.getConferences(), TYPE_CONFERENCE);
                refreshTabs(response.getVideos(), TYPE_VIDEO);
                refreshTabs(response.getArticles(), TYPE_ARTICLE);
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    // Lays the group's columns out row by row, perCount per row: 4 for time, 2 for article, 3
    // otherwise. With 7 conference columns, 7 / 3 gives 2 full rows and a remainder of 1, so rows
    // becomes 3 and the last row holds only index 6. With 8 time columns, rows is 2, the remainder
    // is 0 and the last row stays full. An empty list adds no rows but still sets the title.
    private void refreshTabs(ItemEntity<Column> entity, int type) {
        // 每行显示的筛选项不同
        List<Column> columns = entity.getLists();
        int perCount = 3;
        if (type == TYPE_TIME) {
            perCount = 4;
        } else if (type == TYPE_ARTICLE) {
            perCount = 2;
        }
        int maxCount = columns.size();
        int rows = maxCount / perCount;
        int columnCount = maxCount % perCount;
        if (columnCount != 0) {
            ++rows;
        }
        for (int row = 0; row < rows; ++row) {
            TableRow tableRow = new TableRow(this);
            int childCount = perCount;
            // 最后一行的特殊处理
            if (row == rows - 1 && columnCount != 0) {
                childCount = columnCount;
            }
            for (int child = 0; child < childCount; ++child) {
                // Position in the flat list; the last row is short only when there is a remainder,
                // so the index never reaches columns.size().
                int index = row * perCount + child;
                final Column column = columns.get(index);
                View button = View.inflate(this, R.layout.view_filter_button, null);
                final TextView text = (TextView) button.findViewById(R.id.title);
                // Edge buttons get no outer padding, so each row lines up with the table's sides
                // while inner buttons are spaced by 10 on both sides.
                button.setPadding(child == 0 ? 0 : 10, 10, child == childCount - 1 ? 0 : 10, 10);
                // 按钮文本
                text.setTag(column);
                text.setText(column.getTitle());
                // 按钮背景
                text.setBackgroundResource(R.drawable.selector_filter_button);
                // Toggles this button and deselects the group's previous choice. Tapping the
                // selected button again turns it off, clears the stored view to null and leaves
                // nothing selected; tapping another button turns the old one off and stores the
                // new one.
                text.setOnClickListener(view -> {
                    text.setSelected(!text.isSelected());
                    boolean currentSelectState = text.isSelected();
                    if (type == TYPE_TIME) {
                        if (mLastSelectTimeView != null) {
                            mLastSelectTimeView.setSelected(false);
                        }
                        mLastSelectTimeView = currentSelectState ? text : null;
                    } else {
                        if (mLastSelectObjView != null) {
                            mLastSelectObjView.setSelected(false);
                        }
                        mLastSelectObjView = currentSelectState ? text : null;
                    }
                });
                tableRow.addView(button);
            }
            mTables[type].addView(tableRow);
        }

        // String.valueOf turns a null title into the text "null" rather than throwing; the time
        // group gets a fixed suffix appended.
        String title = String.valueOf(entity.getTitle());
        if (type == TYPE_TIME) {
            title += "筛选";
        }
        mTitleFilters[type].setText(title);
    }

    // Clears both selection groups without searching; the next submit then searches by text alone.
    private void filterReset() {
        if (mLastSelectTimeView != null) {
            mLastSelectTimeView.setSelected(false);
            mLastSelectTimeView = null;
        }
        if (mLastSelectObjView != null) {
            mLastSelectObjView.setSelected(false);
            mLastSelectObjView = null;
        }
    }

    // Returns to IDLE and swaps in a new empty history adapter before the task runs, so the loaded
    // keywords are added to an empty list rather than to earlier entries.
    private void setSearchHistoryList() {
        mCurrentState = State.IDLE;
        mSearchHistoryAdapter = new SearchHistoryAdapter(null);
        new HistoryTask(this).execute();
    }

    // Returning false lets the SearchView go on with its default submit handling after the search
    // starts.
    @Override
    public boolean onQueryTextSubmit(String s) {
        reSearch(s);
        return false;
    }

    // Typing any text, or the first change while IDLE or EMPTY_HISTORY, only marks the state as
    // SEARCHING without changing views. Clearing the text after a search (SEARCHING, SEARCHED or
    // EMPTY_SEARCH with empty text) switches back to the history list.
    @Override
    public boolean onQueryTextChange(String s) {
        if (mCurrentState == State.IDLE
                || mCurrentState == State.EMPTY_HISTORY
                || !TextUtils.isEmpty(s)) {
            mCurrentState = State.SEARCHING;
        } else {
            setSearchHistoryList();
        }
        return false;
    }

    // Updates visibility for the current state first, then searches with the text currently in the
    // search bar.
    private void filterSearch() {
        refreshViewStates();
        reSearch(mSearchView.getQuery().toString());
    }

    // Needs either text or at least one selected filter, otherwise shows a toast and keeps the
    // current list. The result adapter is created once and reused, and attaching it replaces the
    // history adapter on the list.
    private void reSearch(String s) {
        if (TextUtils.isEmpty(s) && mLastSelectTimeView == null && mLastSelectObjView == null) {
            Toast.makeText(this, "请输入搜索内容.", Toast.LENGTH_SHORT).show();
            return;
        }
        mCurrentState = State.SEARCHING;
        refreshViewStates();
        if (mAdapter == null) {
            mAdapter = new SearchResultAdapter();
        }
        mRefreshView.getRefreshableView().setAdapter(mAdapter);
        mAdapter.reload(s);
        mRefreshView.setRefreshing();
    }

    // Paged result list whose query and filter keys are fixed by reload(String) and reused by each
    // page load and by the no-argument reload from pull-to-refresh. The pipeline hands the parsed
    // news list through unchanged.
    class SearchResultAdapter extends MlRefreshLoaderAdapter<News> {
        private MlHttpAdapterPipeline<News, List<News>> mPipeline;
        private String mQuery;
        String mYearKey = null;
        String mObjKey = null;

        private SearchResultAdapter() {
            super(mRefreshView.getRefreshableView(), null,
                    NewsActionProxy.newProxy(SearchActivity.this));
            mPipeline = new MlHttpAdapterPipeline<News, List<News>>(this) {
                @Override
                protected List<News> parseResponse(List<News> list) {
                    return list;
                }
            };
        }

        /**
         * The row type is the item's action mode, which onCreateRefreshViewHolder maps to a
         * holder.
         */
        @Override
        public int getRefreshItemViewType(int position) {
            return getValues().get(position).getActionMode();
        }

        @Override
        public MlHolder onCreateRefreshViewHolder(ViewGroup parent, int viewType) {
            // Modes 10 and 50 use the image holder, 20 and 40 the video holder, 30 the subject
            // holder, and any other mode the text holder; each holder receives the current query.
            switch (viewType) {
                case 10:
                case 50:
                    return new ImageHolder(parent, getHolderItemClickListener(), false, mQuery);
                case 20:
                case 40:
                    return new VideoHolder(parent, getHolderItemClickListener(), false, mQuery);
                case 30:
                    return new SubjectHolder(parent, getHolderItemClickListener(), false, mQuery);
                default:
                    return new TextHolder(parent, getHolderItemClickListener(), mQuery);
            }
        }

        @Override
        public void onBindRefreshViewHolder(MlHolder holder, int type, int position) {
            holder.bind(position, getValues().get(position));
        }

        /**
         * Repeats the text-or-filter check from reSearch, then records the keyword, reads the
         * filter keys and starts loading from the first page. The keys are cleared first so a
         * filter deselected since the last search is not sent again.
         */
        public void reload(String s) {
            mQuery = s;
            mYearKey = null;
            mObjKey = null;

            if (TextUtils.isEmpty(mQuery)
                    && mLastSelectTimeView == null
                    && mLastSelectObjView == null) {
                Toast.makeText(SearchActivity.this, "请输入搜索内容.", Toast.LENGTH_SHORT).show();
                return;
            }

            // 添加或更新查询关键字
            if (SearchKeyResolver.newHelper().exists(getContentResolver(), mQuery)) {
                SearchKeyResolver.newHelper().delete(getContentResolver(), mQuery);
            }
            SearchKeyResolver.newHelper().insert(getContentResolver(), mQuery);

            // The time filter is sent by its title, while the other groups send the column URL.
            if (mLastSelectTimeView != null) {
                mYearKey = ((Column) mLastSelectTimeView.getTag()).getTitle();
            }
            if (mLastSelectObjView != null) {
                mObjKey = ((Column) mLastSelectObjView.getTag()).getUrl();
            }

            App.hideSoftInput(SearchActivity.this, mEmptyView);
            reload();
        }

        @Override
        protected void doInLoading(int page) {
            HttpHelper.filterSearch(mQuery, mYearKey, mObjKey, page, mPipeline);
        }

        /**
         * Shows the list, lets the base class take the page, stops the refresh indicator, and then
         * switches to the empty message only if the adapter holds no items at all; an empty later
         * page after earlier results keeps the list.
         */
        @Override
        public void onLoadDone(List<News> newsList) {
            mCurrentState = State.SEARCHED;
            refreshViewStates();
            super.onLoadDone(newsList);
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
            if (getValuesCount() <= 0) {
                mCurrentState = State.EMPTY_SEARCH;
                refreshViewStates();
            }
        }
    }

    // History list with a title row at position 0, a bottom row at the last position and keyword
    // rows between them, so keyword rows read their value at position minus one.
    class SearchHistoryAdapter extends MlAdapter<String> {
        private SearchHistoryAdapter(List<String> list) {
            super(SearchActivity.this, list, null);
        }

        @Override
        protected int getExtraItemTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 1;
            }
            return 3;
        }

        @NonNull
        @Override
        public MlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new TitleHolder(parent);
                case 1:
                    return new BottomHolder(parent);
                default:
                    return new ItemHolder(parent);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MlHolder holder, int position) {
            // Only keyword rows get data; the title and bottom rows bind with null.
            if (3 == getItemViewType(position)) {
                holder.bind(position, getValues().get(position - 1));
            } else {
                holder.bind(position, null);
            }
        }

        class TitleHolder extends MlHolder<String> {
            private TitleHolder(ViewGroup parent) {
                super(parent, R.layout.holder_search_history_title);
            }

            @Override
            public void bind(int position, String item) {
            }
        }

        class ItemHolder extends MlHolder<String> {
            private final TextView search;
            private final ImageView image;

            private ItemHolder(ViewGroup parent) {
                super(parent, R.layout.holder_search_history_item);
                search = (TextView) itemView.findViewById(R.id.search);
                image = (ImageView) itemView.findViewById(R.id.close);
            }

            @Override
            public void bind(int position, final String item) {
                search.setText(item);
                // Tapping an entry puts the keyword into the search bar and submits it, which runs
                // onQueryTextSubmit and so reSearch.
                itemView.setOnClickListener(view -> mSearchView.setQuery(item, true));
                // The entry is removed from the list only when the stored keyword was actually
                // deleted.
                image.setOnClickListener(view -> {
                    if (SearchKeyResolver.newHelper().delete(getContentResolver(), item)) {
                        SearchHistoryAdapter.this.getValues().remove(item);
                        SearchHistoryAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

        class BottomHolder extends MlHolder<String> {
            private final TextView text;

            private BottomHolder(ViewGroup parent) {
                super(parent, R.layout.holder_search_history_bottom);
                text = (TextView) itemView.findViewById(R.id.search);
            }

            /**
             * The bottom row's text is blank when there is no history; tapping it clears the store
             * and, if that succeeds, empties the list and shows the empty-history message.
             */
            @Override
            public void bind(int position, String item) {
                if (SearchHistoryAdapter.this.getValuesCount() <= 0) {
                    text.setText("");
                } else {
                    text.setText(R.string.search_history_bottom_string);
                }
                itemView.setOnClickListener(view -> {
                    if (SearchKeyResolver.newHelper().clear(getContentResolver())) {
                        SearchHistoryAdapter.this.getValues().clear();
                        SearchHistoryAdapter.this.notifyDataSetChanged();
                        mCurrentState = State.EMPTY_HISTORY;
                        refreshViewStates();
                    }
                });
            }
        }
    }

    // Reads every stored keyword on a background thread and fills the activity's history adapter
    // on the main thread. The weak reference lets a finished activity be collected while the read
    // is still running.
    static class HistoryTask extends AsyncTask<Void, Void, List<String>> {
        private WeakReference<SearchActivity> reference;

        private HistoryTask(SearchActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            SearchActivity activity = reference.get();
            if (activity == null) {
                return null;
            }
            return SearchKeyResolver.newHelper().getAll(activity.getContentResolver());
        }

        /**
         * Does nothing if the activity is gone or finishing. Otherwise it stops the
         * pull-to-refresh indicator, then either attaches the adapter created by
         * setSearchHistoryList with the loaded keywords or, for a null or empty result, switches
         * to the empty-history state.
         */
        @Override
        protected void onPostExecute(List<String> list) {
            SearchActivity activity = reference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.mRefreshView.onRefreshComplete();
            if (list != null && list.size() > 0) {
                activity.mCurrentState = State.IDLE;
                activity.refreshViewStates();
                SearchHistoryAdapter adapter = activity.mSearchHistoryAdapter;
                adapter.addAll(list);
                activity.mRefreshView.getRefreshableView().setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                activity.mCurrentState = State.EMPTY_HISTORY;
                activity.refreshViewStates();
            }
        }
    }

    // This and the lifecycle overrides below only wrap the superclass call with calls into the
    // tracing library.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, SearchActivity.this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SearchActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {

        NBSAppInstrumentation.activityResumeBeginIns(SearchActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SearchActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SearchActivity.this.getClass().getName());
        super.onStop();
    }

}
