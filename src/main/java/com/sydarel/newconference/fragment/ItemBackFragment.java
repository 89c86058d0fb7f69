/*
 * Playback list for the "back" action, paged within a year. onViewCreated builds the year drawer
 * from ConfigListAdapter, takes its first name as the current year and loads page 1. Pulling down
 * loads the next page, and choosing another year in the drawer reloads page 1 of it. loadPage sets
 * ItemLivePublishFragment.isReady to false, and each ApiClient callback stops the spinner and sets
 * it back to true. The first list shown is cached as JSON in "liveback.config" and read back when
 * a request fails. Tapping a row that has a playback URL plays it in the live fragment or opens
 * NewsVideoViewActivity.
 */
package com.sydarel.newconference.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydarel.newconference.activity.NewsVideoViewActivity;
import com.sydarel.newconference.adapter.ConfigListAdapter;
import com.sydarel.newconference.adapter.ConfigListAdapter.Item;
import com.sydarel.newconference.domain.NewsInfo;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newconference.util.ConfigStorage;
import com.sydarel.newsconference.R;

import java.util.List;

public class ItemBackFragment extends ChangeFragment implements Response.ErrorListener, DataCallback<NewsInfo>{

	private PullToRefreshListView listView;
	SlidingDrawer drawer;
	private ListView contentList;
	BackItemAdapter adapter;
	ConfigListAdapter dataAdapter;
	/**
	 * pageTotal holds the year passed to loadNewsPage, not a page count; page is the page number
	 * within that year.
	 */
	int page = 1, pageTotal;
	private int pageSize=20;
	/**
	 * The last handled row id, or a drawer header position written by contentClickListener; -1
	 * means none.
	 */
	int selectedIndex=-1;
	/**
	 * Names from the drawer adapter; element 0 is the starting year.
	 */
	private String[] configNames;
	public ItemBackFragment(){
		super("back");
	}
	
	/**
	 * isReady stays false while the request is in flight; both callbacks restore it.
	 */
	final void loadPage(int page, int year){
		getActivity().setProgressBarIndeterminateVisibility(true);
		ItemLivePublishFragment.isReady=false;
		ApiClient.getInstance().loadNewsPage(this, this, page, pageSize, year);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.setProgressBarIndeterminateVisibility(false);
		listView.onRefreshComplete();
		ItemLivePublishFragment.isReady=true;
		// Falls back to the cached list; nothing changes when the cache is missing or empty.
		String content =	ConfigStorage.read(getActivity(), "liveback.config");
		if(content!=null&&!TextUtils.isEmpty(content)){
			List<NewsInfo> be = JSON.parseObject(content, new TypeReference<List<NewsInfo>>(){});
			adapter = new BackItemAdapter(this, be);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onDataLoaded(List<NewsInfo> t) {
		this.activity.setProgressBarIndeterminateVisibility(false);
		listView.onRefreshComplete();
		if(t!=null&&t.size()>0){
			// Only the first list is cached: once adapter is set, whether by data or by the
			// fallback, later pages are not saved.
			if(adapter==null)
			ConfigStorage.save(getActivity(), "liveback.config", JSON.toJSONString(t));
			// Each page replaces the adapter instead of appending, so the list holds only the
			// latest page.
			adapter=new BackItemAdapter(this, t);
			listView.setAdapter(adapter);
			// Scrolls back to the row last opened for playback, if there is one.
			if(LiveFragment.sOpenedPosition!=-1){
				listView.getRefreshableView().setSelection(LiveFragment.sOpenedPosition);
			}
		}else{
			// An empty result shows the empty view only for the starting year. For example,
			// configNames[0] "2015" with pageTotal 2015 matches, while pageTotal 2012 leaves the
			// old list on screen.
			if(configNames[0].endsWith(pageTotal+"")){
				listView.setAdapter(null);
				View view=View.inflate(activity, R.layout.view_list_empty, null);
				TextView emptyView=(TextView)view;
				String contentEn=emptyView.getText().toString();
				// The year goes on its own line above the layout's text.
				emptyView.setText(pageTotal+"\n"+contentEn);
				listView.setEmptyView(emptyView);
			}
		}
		ItemLivePublishFragment.isReady=true;
	}
	
	private OnItemClickListener itemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A second tap on the row just handled is ignored until another id is chosen.
			if(selectedIndex!=id){
				selectedIndex=(int)id;
				// During a refresh, a tap only updates selectedIndex.
				if (!listView.isRefreshing()) {
					if (selectedIndex==-1)
						return;
					
					// Rows of view type 0 are not playable; only type 1 rows go on.
					if(parent.getAdapter().getItemViewType(position)==0)
						return;
					if(parent.getAdapter().getItemViewType(position)==1){
						// The row at the previous position gets a transparent background before
						// the new position is recorded.
						if (LiveFragment.sOpenedPosition!=-1) {
							View previousRow=parent.getAdapter().getView(LiveFragment.sOpenedPosition, null, null);
							previousRow.setBackgroundColor(Color.TRANSPARENT);
						}
						LiveFragment.sOpenedPosition=position;
						NewsInfo conferenceInfo=(NewsInfo)parent.getAdapter().getItem(position);
						conferenceInfo.setPosition(position);
						// Playback needs a media URL and a non-null sPlayingMedia. Without
						// sLiveFragment, the item opens in NewsVideoViewActivity instead.
						if (conferenceInfo!=null&&LiveFragment.sPlayingMedia!=null&&(!TextUtils.isEmpty(conferenceInfo.getPlayback()))) {
							if (ItemLivePublishFragment.sLiveFragment==null) {
								NewsVideoViewActivity.launch(activity, conferenceInfo);
								return;
							}
							// sPlayFrom is set to 1, then the live fragment is flushed and given
							// the new item, in that order.
							LiveFragment.sPlayFrom=1;
							ItemLivePublishFragment.sLiveFragment.flush();
							ItemLivePublishFragment.sLiveFragment.play(conferenceInfo);
						}
					}
				}

			}
		}
	};
	private OnRefreshListener<ListView> refreshListener=new OnRefreshListener<ListView>() {
		
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Asks for the next page of the current year; for example, page 1 becomes 2 for 2015.
			++page;
			loadPage(page, pageTotal);
		}

	};
	
	private OnScrollListener scrollListener=new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ApiList.loadBitmaps(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
		
	};
	
	private OnItemClickListener contentClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Drawer rows are LevelListItems: level 0 rows are headers, and the rows after a
			// header up to the next one belong to it.
			LevelListItem item=(LevelListItem) parent.getAdapter().getItem(position);
			int nav=item.getNavLevel();
			if(nav==0){
				if(item.isOpened()){
					item.setItemSelected(false);
					item.setOpened(false);
					// Closing hides the children, marks them folded and clears their selection.
					for(int index=position+1;index<parent.getCount();){
						if(!(parent.getAdapter().getItem(index) instanceof LevelListItem)){
							break;
						}
						LevelListItem node=(LevelListItem)parent.getAdapter().getItem(index);
						if(node.getNavLevel()!=0){
							node.getView().setVisibility(View.GONE);
							node.folded=true;
							node.setItemSelected(false);
							index++;
						}else{
							break;
						}
					}
					if(position==selectedIndex){
						selectedIndex=-1;
					}
					
					
				}else{
					// Opening marks the header selected and shows every following row up to the
					// next header.
					item.setItemSelected(true);
					item.setOpened(true);
					selectedIndex=position;
					for(int index=position+1;index<parent.getCount();){
						LevelListItem node=(LevelListItem)parent.getAdapter().getItem(index);
						if(node.getNavLevel()==0){
							break;
						}
						node.getView().setVisibility(View.VISIBLE);
						node.folded=false;
						index++;
					}
					
				}
				
			}else if(item.getItem() instanceof ConfigListAdapter.Item){
				
				// A leaf row selects its header; the walk back stops at the first level 0 row.
				for(int index=position-1;index>=0;index--){
					LevelListItem node=(LevelListItem)parent.getAdapter().getItem(index);
					if(node.getNavLevel()==0){
						selectedIndex=index;
						break;
					}
				}
				// The leaf name must parse as an int; for example, "2013" gives 2013. A new year
				// sets pageTotal and restarts at page 1, while the current year only closes the
				// drawer.
				int year=Integer.parseInt(((Item)item.getItem()).getName());
				if(BackEnv.sCurrentYearConf!=year){
					BackEnv.sCurrentYearConf=year;
					pageTotal=BackEnv.sCurrentYearConf;
					page=1;
					loadPage(page, BackEnv.sCurrentYearConf);
				}
				if(drawer.isOpened()){
					drawer.animateClose();
				}
				
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView=(PullToRefreshListView)view.findViewById(R.id.refresh_list);
		drawer=(SlidingDrawer)view.findViewById(R.id.frag_livedoc_list_sd);
		contentList=(ListView)view.findViewById(R.id.content);
		if(listView!=null){
			// Only pulling from the top is enabled.
			listView.setMode(Mode.PULL_FROM_START);
			listView.setOnRefreshListener(refreshListener);
			listView.setOnItemClickListener(itemClickListener);
		}
		contentList.setOnItemClickListener(contentClickListener);
		
		//添加导航数据
		page=1;
		// configNames[0] must be numeric. It becomes both pageTotal and BackEnv.sCurrentYearConf,
		// so picking that year in the drawer reloads nothing.
		dataAdapter=new ConfigListAdapter(getActivity(), 2010);
		configNames=dataAdapter.getNames();
		pageTotal=Integer.parseInt(configNames[0]);
		BackEnv.sCurrentYearConf=pageTotal;
		contentList.setAdapter(dataAdapter);
		// The first request goes out after the drawer adapter is set.
		loadPage(page, pageTotal);
	}
	
}
