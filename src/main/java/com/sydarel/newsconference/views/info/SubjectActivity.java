/*
 * Shows one subject screen: a list whose first row is a header bound to the whole server response,
 * followed by each subject's title row and that subject's news rows. The static subject method
 * starts the screen with the chosen News and an optional shared-element transition. onCreate reads
 * that News back, sets up the pull-to-refresh RecyclerView and starts the first load. The inner
 * adapter fetches the subject by the news content id and keeps the response for the header. It
 * flattens the nested subjects into typed ValueItem rows each time the row count is asked for.
 * When a load finishes, the bottom controller is bound on the first page and the refresh indicator
 * is stopped.
 */
package com.sydarel.newsconference.views.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.News;
import com.sydarel.newsconference.entity.Subject;
import com.sydarel.newsconference.entity.http.resp.SubjectResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.BottomControllerProxy;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.decoration.DividerItemDecoration;
import com.sydarel.newsconference.views.holder.NewsActionProxy;
import com.sydarel.newsconference.views.holder.news.plane.ImageHolder;
import com.sydarel.newsconference.views.holder.news.plane.TextHolder;
import com.sydarel.newsconference.views.holder.news.plane.VideoHolder;
import com.sydarel.newsconference.views.holder.news.subject.TitleHolder;
import com.sydarel.newsconference.views.holder.news.subject.TopHolder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.lorvidor.library.list.MlLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * Most overrides below only wrap the superclass call in NetworkBench tracing calls; keep each
 * tracing call on the same side of super when changing them.
 */
@NBSInstrumented
public class SubjectActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Builds the transition options from the given shared views, which may be none, and stores the
     * news under the "argsId" extra; onCreate reads it with getSerializableExtra under the same
     * key, so both sides must change together.
     */
    public static void subject(Activity activity, News data, View... views) {
        final Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        final Intent intent = new Intent(activity, SubjectActivity.class);
        intent.putExtra("argsId", data);
        ActivityCompat.startActivity(activity, intent, bundle);
    }

    /**
     * Set once in onCreate from the intent; doInLoading calls getCmsContentId on it for every
     * load, so the launching intent must carry this extra.
     */
    private News mNews;
    /**
     * Kept as a field so onLoadDone can stop the refresh indicator after each load.
     */
    private PullToRefreshRecyclerView mRefreshView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);

        mNews = (News) getIntent().getSerializableExtra("argsId");
        setContentView(R.layout.activity_subject);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null, hence the guard; the up arrow enabled here reaches
        // onOptionsItemSelected as android.R.id.home.
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        mRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.recycler_refresh);
        final RecyclerView recyclerView = mRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        final SubjectAdapter adapter = new SubjectAdapter();
        recyclerView.setAdapter(adapter);
        // A pull reloads the same adapter; calling setRefreshing before the first reload shows the
        // indicator for that load too, and onLoadDone hides it in both cases.
        mRefreshView.setOnRefreshListener(pullRefresh -> adapter.reload());
        mRefreshView.setRefreshing();
        adapter.reload();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // Up finishes through finishAfterTransition so the shared-element transition from subject
        // can run in reverse; the tracing exit call is made on both return paths.
        if (android.R.id.home == item.getItemId()) {
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Adapter over Subject groups that turns them into flat rows with a type each, since the
     * RecyclerView needs one view type and one bound object per position.
     */
    private class SubjectAdapter extends MlLoaderAdapter<Subject> {
        /**
         * The whole last response, stored by the pipeline so row 0 can bind it; null until the
         * first response arrives.
         */
        private SubjectResponseEntity mSubjectParent;

        private SubjectAdapter() {
            super(SubjectActivity.this, null, NewsActionProxy.newProxy(SubjectActivity.this));
        }

        /**
         * Gets the parsed response from HttpHelper.getSubject and keeps it before handing its data
         * list to the adapter.
         */
        private MlHttpAdapterPipeline<Subject, SubjectResponseEntity> mPipeline = new MlHttpAdapterPipeline<Subject, SubjectResponseEntity>(this) {
            @Override
            protected List<Subject> parseResponse(SubjectResponseEntity responseEntity) {
                mSubjectParent = responseEntity;
                return responseEntity.getData();
            }
        };

        /**
         * Returns the number of subjects plus one, or one when there are none; with three subjects
         * the result is 4.
         */
        @Override
        protected int getExtraItemTypeCount() {
            if (isValuesExists()) {
                return getValues().size() + 1;
            } else {
                return 1;
            }
        }

        /**
         * Reads the row list filled by getItemCount, so it only matches the data once that method
         * has run for the current values.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        private boolean isValuesExists() {
            final List<Subject> values = getValues();
            return (null != values) && values.size() > 0;
        }

        // Type 1 rows are subject titles
        private Subject getItem(int position) {
            // Title rows find their subject by groupPos; every other row type gives null.
            final ValueItem item = items.get(position);
            if (item.type == 1)
                return getValues().get(item.groupPos);
            return null;
        }

        // Rows other than the top (0) and titles (1) are news entries
        private News getItemChild(int position) {
            // News rows hold the subject index in groupPos and the news index inside that subject
            // in pos; the header and title rows give null.
            final ValueItem item = items.get(position);
            if (item.type != 0 && item.type != 1)
                return getValues().get(item.groupPos).getList().get(item.pos);
            return null;
        }

        /**
         * One flat row: groupPos is the subject index, pos the news index inside it (equal to
         * groupPos on title rows), and type the view type.
         */
        class ValueItem implements Cloneable {
            int groupPos, pos;
            int type;

            @Override
            protected ValueItem clone() throws CloneNotSupportedException {
                return (ValueItem) super.clone();
            }
        }

        private List<ValueItem> items = new ArrayList<>();

        /**
         * Rebuilds items from scratch on every call, which the lookups above rely on. Example:
         * subject A with 3 news and subject B with 1 give header, A title, 3 A rows, B title and 1
         * B row, so 7 rows.
         */
        @Override
        public int getItemCount() {
            items.clear();
            final ValueItem defaultItem = new ValueItem();
            defaultItem.type = 0;
            defaultItem.groupPos = defaultItem.pos = 0;
            items.add(defaultItem);
            final List<Subject> values = getValues();
            if (isValuesExists()) {
                for (int i = 0, size = values.size(); i < size; i++) {
                    final Subject g = values.get(i);
                    final List<News> list = g.getList();
                    ValueItem groupItem;
                    try {
                        // If cloning fails, a fresh ValueItem is used; every field is assigned
                        // right after, so both paths give the same row.
                        groupItem = defaultItem.clone();
                    } catch (CloneNotSupportedException e) {
                        groupItem = new ValueItem();
                    }
                    groupItem.groupPos = i;
                    groupItem.pos = i;
                    groupItem.type = 1;
                    items.add(groupItem);
                    // Each subject's getList() must be non-null, because size() is called on it
                    // directly.
                    for (int k = 0, sz = list.size(); k < sz; k++) {
                        final News c = list.get(k);
                        ValueItem childItem;
                        try {
                            childItem = defaultItem.clone();
                        } catch (CloneNotSupportedException e) {
                            childItem = new ValueItem();
                        }
                        childItem.groupPos = i;
                        childItem.pos = k;
                        // A news row's view type is the news action mode, which onCreateViewHolder
                        // maps to a holder.
                        childItem.type = c.getActionMode();
                        items.add(childItem);
                    }
                }
            }
            return items.size();
        }

        @Override
        @NonNull
        public MlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 is the header and 1 a title; action mode 20 gets a video holder, 10, 30 and
            // 50 an image holder, and any other value a text holder.
            switch (viewType) {
                case 0:
                    return new TopHolder(parent);
                case 1:
                    return new TitleHolder(parent);
                case 20:
                    return new VideoHolder(parent, getHolderItemClickListener());
                case 10:
                case 30:
                case 50:
                    return new ImageHolder(parent, getHolderItemClickListener());
                default:
                    return new TextHolder(parent, getHolderItemClickListener());
            }
        }

        @Override
        public void onBindViewHolder(MlHolder holder, int position) {
            // The header binds the whole response, titles bind their Subject and all other rows
            // bind their News, each found through the row list.
            switch (getItemViewType(position)) {
                case 0:
                    holder.bind(position, mSubjectParent);
                    break;
                case 1:
                    holder.bind(position, getItem(position));
                    break;
                default:
                    holder.bind(position, getItemChild(position));
                    break;
            }
        }

        @Override
        protected void doInLoading(int page) {
            HttpHelper.getSubject(mNews.getCmsContentId(), mPipeline);
        }

        @Override
        public void onLoadDone(List<Subject> data) {
            super.onLoadDone(data);
            // Only on the first page is the bottom controller bound to the news, with a callback
            // that redraws the whole list.
            if (getCurrentPageNumber() <= 1) {
                final BottomControllerProxy proxy = BottomControllerProxy.newProxy(SubjectActivity.this);
                proxy.bind(mNews, () -> notifyDataSetChanged());
            }
            // Stops the indicator started in onCreate or by a pull.
            if (null != mRefreshView) {
                mRefreshView.onRefreshComplete();
            }
        }

    }
}
