/*
 * Lets the user pick one department or spokesman from a list loaded from the server, with typed
 * text narrowing the list, and returns the choice to the caller. The caller starts it for a result
 * with options. The result comes back under "argsOptionsAction": "position,name" for a row tap,
 * the raw typed text for the button, or an empty string for the clear action. ItemAdapter loads
 * the whole list once and keeps a copy in mAll. Each text change goes through checkSearchText,
 * which either reloads or filters that copy. FilterSelectHolder then marks the row matching the
 * previous value and highlights the typed text in red.
 */
package com.sydarel.newsconference.views.info.filter.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.http.resp.FilterTypeResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.widget.TextWatcherAdapter;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;

import java.util.ArrayList;
import java.util.List;

import org.lorvidor.library.list.MlLoaderAdapter;
import org.lorvidor.library.list.core.MlHolder;
import org.lorvidor.library.pipeline.MlHttpAdapterPipeline;

/**
 * 筛选类别列表(可搜索)
 */
public class HomeFilterListActivity extends AppCompatActivity implements MlHolder.ItemClickListener<String> {
    /**
     * A string resource id that serves both as the screen title and as the switch between list
     * types in doInLoading; it is 1 when the extra is missing.
     */
    private int mOptionsId;
    /**
     * The earlier result in "position,name" form, used only to tick the matching row.
     */
    private String mDefaultValue;
    private RecyclerView mRefreshView;

    private ItemAdapter mAdapter;
    /**
     * Current search text, shared with FilterSelectHolder for highlighting; it is null until the
     * user types.
     */
    private String mKey;
    private View mButtonView;

    /**
     * The caller gets the chosen value back in onActivityResult under requestCode, read from the
     * "argsOptionsAction" extra.
     */
    public static void options(Activity activity, String defaultValue, int optionsId, int requestCode, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        Intent intent = new Intent(activity, HomeFilterListActivity.class);
        intent.putExtra("argsOptions", optionsId);
        intent.putExtra("argsOptionsAction", defaultValue);
        activity.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        mOptionsId = getIntent().getIntExtra("argsOptions", 1);
        mDefaultValue = getIntent().getStringExtra("argsOptionsAction");

        setContentView(R.layout.activity_home_filter_list);

        ActivityCompat.postponeEnterTransition(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(mOptionsId);

        EditText edit = (EditText) findViewById(R.id.edit);
        edit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mKey = s.toString();
                checkSearchText();
            }
        });

        mButtonView = findViewById(R.id.button);
        // The button returns the raw typed text with no position prefix, unlike a row tap; if
        // nothing was typed, mKey is null and so is the returned extra.
        mButtonView.setOnClickListener(v -> {
            actionDone(mKey);
        });

        mRefreshView = (RecyclerView) findViewById(R.id.recycler);
        mRefreshView.setLayoutManager(new LinearLayoutManager(this));
        mRefreshView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mAdapter = new ItemAdapter();
        // The adapter is attached to the RecyclerView only in onLoadDone, so no rows appear until
        // data arrives.
        mAdapter.reload();

        mRefreshView.postDelayed(() -> ActivityCompat.startPostponedEnterTransition(HomeFilterListActivity.this), 1500);
    }

    private void checkSearchText() {
        // The text watcher is registered before mAdapter is created, so text events that come
        // before that point are ignored.
        if (mAdapter == null) return;

        // Clearing the search reloads the full list from the server; attemptSearch filters from
        // the last loaded full list.
        if (TextUtils.isEmpty(mKey)) {
            mButtonView.setSelected(false);
            mAdapter.reload();
        } else {
            mButtonView.setSelected(true);
            mAdapter.attemptSearch(mKey);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (android.R.id.home == itemId) {
            ActivityCompat.finishAfterTransition(this);
            return true;
        } else if (R.id.action_filter_clear == itemId) {
            // An empty string tells the caller that the filter was cleared, and it is still sent
            // with RESULT_OK.
            actionDone("");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void actionDone(String value) {
        Intent in = new Intent();
        in.putExtra("argsOptionsAction", value);
        setResult(Activity.RESULT_OK, in);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onItemClick(int position, String data, View... holders) {
        // The position is the row index in the list as shown, which may be filtered; for example,
        // if "Nanjing" is the only match it returns "0,Nanjing".
        actionDone(position + "," + data);
    }

    class ItemAdapter extends MlLoaderAdapter<String> {
        /**
         * A copy of the last full load; attemptSearch filters from it because getValues is
         * replaced by the filtered rows.
         */
        private List<String> mAll;
        private MlHttpAdapterPipeline<String, FilterTypeResponseEntity> mPipeline = new MlHttpAdapterPipeline<String, FilterTypeResponseEntity>(this) {
            @Override
            protected List<String> parseResponse(FilterTypeResponseEntity in) {
                return in.getData();
            }
        };

        private ItemAdapter() {
            super(HomeFilterListActivity.this, null, HomeFilterListActivity.this);
        }

        @NonNull
        @Override
        public MlHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterSelectHolder(parent, getHolderItemClickListener());
        }

        @Override
        protected void doInLoading(int page) {
            // The page number is ignored; the whole option list comes in one request.
            // The server's list types: 2 departments, 3 spokesmen.
            HttpHelper.getFilterList(mOptionsId == R.string.filter_options_department ? 2 : 3, mPipeline);
        }

        @Override
        public void onLoadDone(List<String> in) {
            super.onLoadDone(in);
            // The copy keeps mAll unchanged when getValues is cleared and refilled; it is null
            // when the load gives null, and attemptSearch then falls back to the values currently
            // shown.
            mAll = in != null ? new ArrayList<>(in) : null;
            if (mRefreshView != null) {
                mRefreshView.setAdapter(this);
                ActivityCompat.startPostponedEnterTransition(HomeFilterListActivity.this);
            }
        }

        // 执行查询
        private void attemptSearch(@NonNull String key) {
            // Matching is a case-sensitive substring test, and empty names are skipped; for
            // example, "jing" over ["Beijing", "Nanjing", "Shanghai"] leaves two rows. When
            // nothing matches, the rows already shown stay as they are.
            List<String> values = mAll != null ? mAll : getValues();
            if (values != null && values.size() > 0) {
                List<String> filted = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    String sample = values.get(i);
                    if (!TextUtils.isEmpty(sample)
                            && sample.contains(key)) {
                        filted.add(sample);
                    }
                }

                if (filted.size() > 0) {
                    // The matches replace the adapter's rows in place, and notifyDataSetChanged
                    // redraws the whole list.
                    getValues().clear();
                    addAll(filted);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public class FilterSelectHolder extends MlHolder<String> {
        private final TextView item;
        private final ImageView icon;

        private FilterSelectHolder(ViewGroup parent, ItemClickListener listener) {
            super(parent, R.layout.holder_home_filter_item_select, listener);
            item = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.icon_selected);
        }

        @Override
        public void bind(int position, String data) {
            if (data == null) return;

            boolean selected = false;
            // 默认值格式:"位置,名称"
            if (!TextUtils.isEmpty(mDefaultValue)) {
                String[] split = mDefaultValue.split(",");
                if (split.length == 2) {
                    // Only the name part is used: "2,Beijing" marks the row showing "Beijing".
                    // A value that does not split into exactly two parts marks no row.
                    selected = split[1].equals(data);
                }
            }
            icon.setVisibility(selected ? View.VISIBLE : View.GONE);
            final String result;
            if (!TextUtils.isEmpty(mKey)) {
                // String.replace wraps every occurrence of the key, so "Nanjing" with the key
                // "jing" becomes "Nan<font color='#FF0000'>jing</font>", which Html.fromHtml then
                // shows in red.
                String color = "<font color='" + "#FF0000" + "'>" + mKey + "</font>";
                result = data.replace(mKey, color);
            } else {
                result = data;
            }
            item.setText(Html.fromHtml(result));
            // The click passes the plain name, not the highlighted text, to onItemClick.
            setDefaultItemClick(position, data, item);
        }
    }
}
