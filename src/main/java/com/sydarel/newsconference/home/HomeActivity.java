/*
 * Hosts the home screen: a FragmentTabHost with four tab fragments, a channel editor panel, the
 * options menu and back-to-exit handling. Tabs are built once in setupTabs from string and icon
 * arrays. The tab to open can come from the start intent, from push click content in onResume, or
 * from a URL passed to onSectionSelected. The channel editor shows App.userTypes and App.moreTypes
 * in two four-column grids: a click moves a channel between the lists, a move reorders one list
 * and a swipe removes an item. Each change updates the adapters and saves the lists through
 * TextSizeSettings, and changes to App.userTypes also refresh the doc tab. Voice playback state
 * lives in static fields of VoiceListenFragment, which startWithNews fills and onDestroy saves.
 */
package com.sydarel.newsconference.home;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.home.all.HomeAllFragment;
import com.sydarel.newsconference.home.doc.HomeDocFragment;
import com.sydarel.newsconference.home.eng.HomeNewsFragment;
import com.sydarel.newsconference.home.live.HomeLiveFragment;
import com.sydarel.newsconference.home.voice.HomeVoiceFragment;
import com.sydarel.newsconference.home.voice.VoiceListenFragment;
import com.sydarel.newsconference.search.FilterActivity;
import com.sydarel.newsconference.toolbox.widget.decoration.ItemSpacingDecoration;
import com.sydarel.newsconference.users.UsersActivity;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements HomeAllFragment.OnSectionSelectedListener
        , HomeDocFragment.OnIconClickListener {

    /**
     * The order fixes each tab's index: 0 doc, 1 live, 2 voice, 3 news. refreshDocTab,
     * refreshVoiceTab, selectTabByUrl and onNewIntent rely on these indexes. setupTabs reads this
     * array with the index of the tab_name array, so that array must have no more than four
     * entries.
     */
    private Class<?>[] tabFragments = new Class[]{
            HomeDocFragment.class,
            HomeLiveFragment.class,
            HomeVoiceFragment.class,
            HomeNewsFragment.class
    };

    private FragmentTabHost tabHost;
    /**
     * Tab index waiting to be applied. A value above 0 is applied and then reset to 0; 0 leaves
     * the first tab showing.
     */
    private int pendingTab = 0;
    /**
     * Position of the matched item inside App.newsItems or App.liveItems, set by selectTabByUrl;
     * it is not a tab index.
     */
    private int selectedIndex = 0;
    /**
     * Set to true by onSectionSelected; nothing in this class sets it back to false, which is left
     * to callers of setUrlNavigating.
     */
    private boolean urlNavigating = false;

    /**
     * volatile because exitResetTask clears it on a background thread while onBackPressed reads it
     * on the UI thread.
     */
    private volatile boolean exitPending = false;
    private long exitDelayMs = 2000;
    /**
     * Runs on its own thread. It blocks for exitDelayMs and then closes the double-press window,
     * so a second back press within about 2000 ms exits.
     */
    private Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            SystemClock.sleep(exitDelayMs);
            exitPending = false;
        }
    };
    private ArrayList<View> tabTitleViews;
    private TypedArray tabIcons;
    private String[] tabNames;
    private String[] tabTitles;
    private String[] tabIds;
    private View tabBar;
    private RecyclerView chosenList;
    private RecyclerView availableList;
    private ChosenChannelAdapter chosenAdapter;
    private AvailableChannelAdapter availableAdapter;
    /**
     * The first channelFixedCount chosen channels are fixed. Clicking them does nothing, they are
     * drawn selected, and the count is passed to the chosen list's touch callback. The value is
     * taken when the activity is constructed, so App.defaultTypes must be filled before then.
     */
    private int channelFixedCount = App.defaultTypes.size();

    /**
     * onCreate reads the tabsId extra, and setupTabs opens that tab only when the value is above
     * 0.
     */
    public static void startWithTab(Activity activity, int tabsId) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("tabsId", tabsId);
        activity.startActivity(intent);
    }

    /**
     * Replaces the voice playlist with this one item and resets position, savedPosition and page
     * to 0 before starting the activity. The flag is sent as argsFlag, and onNewIntent acts only
     * on 100.
     */
    public static void startWithNews(Context context, int flag, News news) {
        ArrayList<News> oneNews = new ArrayList<>();
        oneNews.add(news);
        VoiceListenFragment.playlist = oneNews;
        VoiceListenFragment.position = 0;
        VoiceListenFragment.savedPosition = 0;
        VoiceListenFragment.page = 0;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("argsFlag", flag);
        context.startActivity(intent);
    }

    /**
     * Returns 0 whenever either item list is null, even if the url is in the other list.
     * App.newsItems is searched before App.liveItems. On the first match the item's position is
     * stored through setSelectedTab and its tab is returned. E.g. a url missing from the news
     * items but equal to App.liveItems.get(2).getUrl() stores 2 and returns 1.
     */
    private int selectTabByUrl(String url) {
        if (App.newsItems == null) {
            return 0;
        }
        if (App.liveItems == null) {
            return 0;
        }
        for (int i = 0; i < App.newsItems.size(); i++) {
            if (url.equals(App.newsItems.get(i).getUrl())) {
                setSelectedTab(i);
                return 3;
            }
        }
        for (int i = 0; i < App.liveItems.size(); i++) {
            if (url.equals(App.liveItems.get(i).getUrl())) {
                setSelectedTab(i);
                return 1;
            }
        }
        return 0;
    }

    private void setTabBarVisible(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pauses playback in the voice tab's fragment if that fragment exists; findFragmentByTag gives
     * null for a tab not yet created. onOptionsItemSelected calls it before handling any menu
     * item.
     */
    private void refreshVoiceTab() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabIds[2]);
        if (fragment != null && fragment instanceof HomeVoiceFragment) {
            ((HomeVoiceFragment) fragment).pausePlayback();
        }
    }

    /**
     * Each tab's indicator is inflated from view_tab and gets its name, its icon drawn above the
     * text at its minimum size, its position as tag and an empty argument bundle. The tab_name_id
     * and tab_icon arrays need at least as many entries as tab_name.
     */
    private void setupTabs() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        if (tabTitleViews == null) {
            tabTitleViews = new ArrayList<>();
        }
        // Cleared so that a repeated call does not keep the previous text views.
        tabTitleViews.clear();
        tabNames = getResources().getStringArray(R.array.tab_name);
        tabTitles = getResources().getStringArray(R.array.tab_title);
        tabIds = getResources().getStringArray(R.array.tab_name_id);

        tabIcons = getResources().obtainTypedArray(R.array.tab_icon);
        for (int i = 0; i < tabNames.length; i++) {
            View tabView = View.inflate(this, R.layout.view_tab, null);
            TextView tabText = (TextView) tabView.findViewById(R.id.tab_tv);
            tabTitleViews.add(tabText);
            tabText.setText(tabNames[i]);
            tabText.setTop(tabIcons.getIndex(i));

            Drawable drawable = tabIcons.getDrawable(i);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tabText.setCompoundDrawables(null, drawable, null, null);
            TabHost.TabSpec spec = tabHost.newTabSpec(tabIds[i]);
            tabView.setTag(i);
            spec.setIndicator(tabView);
            Bundle args = new Bundle();
            tabHost.addTab(spec, tabFragments[i], args);
        }
        // Releases the TypedArray; it must not be read after this.
        tabIcons.recycle();

        // Runs after the tabs are added, since setCurrentTab can only select an existing tab.
        if (pendingTab > 0) {
            tabHost.setCurrentTab(pendingTab);
            pendingTab = 0;
        }
    }

    private void showExitHint() {
        TextView toastView = (TextView) View.inflate(this, R.layout.toast_tip_text, null);
        toastView.setText("双击退出.");
        Toast toast = new Toast(this);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Called after every change to App.userTypes so the doc tab rebuilds its pages. Nothing
     * happens if that tab's fragment has not been created, because instanceof is false for null.
     */
    private void refreshDocTab() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabIds[0]);
        if (fragment instanceof HomeDocFragment) {
            ((HomeDocFragment) fragment).refreshPages();
        }
    }

    @Override
    public void onSectionSelected(String url) {
        // Set before switching tabs, so isUrlNavigating already returns true while the tab change
        // runs; selectTabByUrl also stores the matched item's position for getSelectedTab.
        urlNavigating = true;
        int index = selectTabByUrl(url);
        tabHost.setCurrentTab(index);
    }

    public void setSelectedTab(int tab) {
        selectedIndex = tab;
    }

    public void setUrlNavigating(boolean urlNavigating) {
        this.urlNavigating = urlNavigating;
    }

    public boolean isUrlNavigating() {
        return urlNavigating;
    }

    public int getSelectedTab() {
        return selectedIndex;
    }

    /**
     * The guide stays visible until tapped. The tap hides it and records through
     * TextSizeSettings.setShowGuide(false) that it should not be shown again.
     */
    public void showGuide() {
        final View guideView = findViewById(R.id.guide_view);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextSizeSettings.setShowGuide(false);
                guideView.setVisibility(View.GONE);
            }
        });
        guideView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIconClick() {
        // Opens the channel editor panel; the item_back button closes it again.
        setTabBarVisible(true);
    }

    @Override
    public void onBackPressed() {
        // The first press only sets exitPending and shows the hint, and each such press starts a
        // new timer thread.
        if (exitPending) {
            super.onBackPressed();
        } else {
            //第一次按键
            exitPending = true;
            showExitHint();
            new Thread(exitResetTask).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setLogo(R.mipmap.logo_title);
            actionBar.setTitle("");
        }

        TextSizeSettings.init();

        // The tab asked for by the starter (startWithTab), applied by setupTabs like a push's.
        pendingTab = getIntent().getIntExtra("tabsId", 0);
        setupTabs();

        tabBar = findViewById(R.id.item_tab);
        findViewById(R.id.item_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabBarVisible(false);
            }
        });
        chosenList = (RecyclerView) findViewById(R.id.recycler1);
        availableList =  (RecyclerView) findViewById(R.id.recycler2);
        // Both channel lists use four columns and the same half-padding spacing.
        chosenList.setLayoutManager(new GridLayoutManager(this, 4));
        availableList.setLayoutManager(new GridLayoutManager(this, 4));
        int spacing = getResources().getDimensionPixelOffset(R.dimen.appbar_padding_half);
        chosenList.addItemDecoration(new ItemSpacingDecoration(spacing));
        availableList.addItemDecoration(new ItemSpacingDecoration(spacing));
        chosenList.setItemAnimator(new DefaultItemAnimator());
        availableList.setItemAnimator(new DefaultItemAnimator());
        chosenAdapter = new ChosenChannelAdapter();
        availableAdapter = new AvailableChannelAdapter();
        chosenList.setAdapter(chosenAdapter);
        availableList.setAdapter(availableAdapter);
        // chosen
        ItemTouchCallback chosenCallback = new ItemTouchCallback(new ItemTouchCallback.ItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                // Removing and then inserting shifts the items in between; e.g. a move from 1 to 3
                // on [A,B,C,D] gives [A,C,D,B].
                App.userTypes.add(toPosition, App.userTypes.remove(fromPosition));
                refreshDocTab();
                // The list changes before notifyItemMoved so that the adapter, which reads
                // App.userTypes directly, matches the change it is told about. The list is saved
                // only after that.
                chosenAdapter.notifyItemMoved(fromPosition, toPosition);
                TextSizeSettings.saveUserTypes(App.userTypes);
            }

            @Override
            public void onItemSwiped(int position, int direction) {
                App.userTypes.remove(position);
                refreshDocTab();
                chosenAdapter.notifyItemRemoved(position);
                TextSizeSettings.saveUserTypes(App.userTypes);
            }
        }, channelFixedCount);
        ItemTouchHelper chosenHelper = new ItemTouchHelper(chosenCallback);
        chosenHelper.attachToRecyclerView(chosenList);
        // available
        ItemTouchCallback availableCallback = new ItemTouchCallback(new ItemTouchCallback.ItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                App.moreTypes.add(toPosition, App.moreTypes.remove(fromPosition));
                availableAdapter.notifyItemMoved(fromPosition, toPosition);
                TextSizeSettings.saveMoreTypes(App.moreTypes);
            }

            @Override
            public void onItemSwiped(int position, int direction) {
                App.moreTypes.remove(position);
                availableAdapter.notifyItemRemoved(position);
                TextSizeSettings.saveMoreTypes(App.moreTypes);
            }
        }, 0);
        ItemTouchHelper availableHelper = new ItemTouchHelper(availableCallback);
        availableHelper.attachToRecyclerView(availableList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves the static playlist with its position and page; savedPosition is not part of the
        // saved state.
        TextSizeSettings.saveVoicePlaylist(VoiceListenFragment.playlist,
                VoiceListenFragment.position,
                VoiceListenFragment.page);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only flag 100, the value startWithNews puts in argsFlag, switches to the voice tab and
        // asks its fragment to show its first inner tab. Any other flag, or no flag (read as -1),
        // does nothing.
        int flag = intent.getIntExtra("argsFlag", -1);
        if (100 == flag) {
            tabHost.setCurrentTab(2);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabIds[2]);
            if (fragment instanceof HomeVoiceFragment) {
                ((HomeVoiceFragment) fragment).showFirstTab();
            }
        }
    }

    @SuppressLint("UseCheckPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every menu item, including those passed on to super.
        refreshVoiceTab();

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            FilterActivity.start(this);
            return true;
        }
        if (id == R.id.action_home) {
            UsersActivity.start(this);
            return true;
        }

        // AR
        if (id == R.id.action_ar_scan) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{
                        permission.READ_PHONE_STATE,
                        permission.CAMERA,
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.READ_EXTERNAL_STORAGE
                };
                for (String s : permissions) {
                    if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(permissions, 10011);
                        return true;
                    }
                }
            }
            ARScanActivity.launch(HomeActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // onPause and onResume make paired MobclickAgent calls for this page.
        super.onPause();
        /**友盟-检测页面**/
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 10011) {
            // Starts only if READ_PHONE_STATE and CAMERA, the first two permissions requested, were
            // granted; storage is never granted from API 33. An empty result, as from a cancelled
            // request, starts nothing.
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ARScanActivity.launch(HomeActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**友盟-检测页面**/
        MobclickAgent.onResume(this);
        // A non-null result carries the clicked notification's custom content, which is parsed
        // here as a JSON object.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);

        //判断消息是否为空
        if (click != null) {

            // 获取自定义内容和简单判空处理
            String customContent = click.getCustomContent();//自定义key-value
            if (customContent == null || customContent.length() == 0) {
                return;
            }
            try {
                // JSON解析自定义推送内容
                JSONObject json = new JSONObject(customContent);
                if (json.isNull("tag")) {
                    return;
                }
                // The tag must parse as an int; e.g. {"tag":"2"} opens the voice tab. A tag of 0
                // or less leaves the current tab. Malformed JSON or a non-numeric tag is only
                // logged.
                String tag = json.getString("tag");
                pendingTab = Integer.parseInt(tag);
                // tabHost is checked so that setCurrentTab is never called on null; while it is
                // null, a tag above 0 stays in pendingTab.
                if (null != tabHost && pendingTab > 0) {
                    tabHost.setCurrentTab(pendingTab);
                    pendingTab = 0;
                }
            } catch (JSONException e) {
                // 自定义key-value解析错误处理
                e.printStackTrace();
            } catch (NumberFormatException e) {
                // Tag解析错误处理
                e.printStackTrace();
            }
        }
    }

    /**
     * A click on a chosen channel moves it to the end of App.moreTypes. Positions below
     * channelFixedCount are ignored; when that count is above 0 this also covers NO_POSITION,
     * which is -1. E.g. with userTypes [A,B,C,D] and 2 fixed, a click on C leaves [A,B,D] and
     * appends C to moreTypes.
     */
    class ChosenChannelHolder extends RecyclerView.ViewHolder {

        public ChosenChannelHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position < channelFixedCount) {
                        return;
                    }
                    ClazzType docClass = App.userTypes.remove(position);
                    refreshDocTab();
                    chosenAdapter.notifyItemRemoved(position);
                    App.moreTypes.add(docClass);
                    availableAdapter.notifyItemInserted(App.moreTypes.size() - 1);
                    TextSizeSettings.saveUserTypes(App.userTypes);
                    TextSizeSettings.saveMoreTypes(App.moreTypes);
                }
            });
        }

        /**
         * Fixed positions are drawn selected; the state is set only when the holder is bound.
         */
        public void bind(int position, ClazzType clazzType) {
            ((TextView)itemView).setText(clazzType.getTitle());
            itemView.setSelected(position < channelFixedCount);
        }
    }

    /**
     * Reads App.userTypes live. Every change to that list must be followed by an update of
     * this adapter.
     */
    class ChosenChannelAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return App.userTypes.size();
        }

        public ChosenChannelHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, and bind casts the item view to TextView, so view_test's
            // root must be a TextView.
            return new ChosenChannelHolder(View.inflate(HomeActivity.this, R.layout.view_test, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ChosenChannelHolder) holder, position);
        }

        public void bindHolder(ChosenChannelHolder holder, int position) {
            holder.bind(position, App.userTypes.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    class AvailableChannelHolder extends RecyclerView.ViewHolder {

        public AvailableChannelHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION while the holder is being removed or
                    // waits for a layout pass. Such a click is dropped instead of removing at
                    // index -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ClazzType docClass = App.moreTypes.remove(position);
                    availableAdapter.notifyItemRemoved(position);
                    // Appended to the end of App.userTypes, so it always comes after the fixed
                    // channels.
                    App.userTypes.add(docClass);
                    refreshDocTab();
                    chosenAdapter.notifyItemInserted(App.userTypes.size() - 1);
                    TextSizeSettings.saveMoreTypes(App.moreTypes);
                    TextSizeSettings.saveUserTypes(App.userTypes);
                }
            });
        }

        public void bind(ClazzType clazzType) {
            ((TextView)itemView).setText(clazzType.getTitle());
        }
    }

    class AvailableChannelAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Reads App.moreTypes directly, so every change to that list must be followed by a
            // notify call on this adapter.
            return App.moreTypes.size();
        }

        public AvailableChannelHolder createHolder(ViewGroup parent, int viewType) {
            return new AvailableChannelHolder(View.inflate(HomeActivity.this, R.layout.view_test, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AvailableChannelHolder) holder, position);
        }

        public void bindHolder(AvailableChannelHolder holder, int position) {
            holder.bind(App.moreTypes.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
