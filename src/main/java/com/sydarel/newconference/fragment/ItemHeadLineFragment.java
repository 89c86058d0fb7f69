/*
 * Chinese headline list for the "HeadLine" action, grouped by year. onViewCreated builds the year
 * drawer from ConfigListAdapter, takes its first name as the year, stores it in
 * BackEnv.sCurrentYearArticle and requests that year's headlines. A year picked in the drawer
 * clears the image cache, stops the ApiList tasks and reloads. Each result replaces the list; the
 * first list shown is cached as JSON in "headline.config", which is read back when a request
 * fails. Tapping a row opens HeadLineContentFragment with the path and title kept in the row's
 * view tags.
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
import com.sydarel.newconference.adapter.ConfigListAdapter;
import com.sydarel.newconference.adapter.ConfigListAdapter.Item;
import com.sydarel.newconference.domain.HeadlineInfo;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newconference.util.ConfigStorage;
import com.sydarel.newsconference.R;

import java.util.List;

public class ItemHeadLineFragment extends ChangeFragment implements Response.ErrorListener, DataCallback<HeadlineInfo>{

	private PullToRefreshListView listView;
	SlidingDrawer drawer;
	private ListView contentList;
	HeadLineItemAdapter adapter;
	ConfigListAdapter dataAdapter;
	/**
	 * year is the year last requested. selectedIndex is the last handled row id or a drawer header
	 * position, with -1 for none.
	 */
	int year, selectedIndex=-1;
	private String[] configNames;
	public ItemHeadLineFragment(){
		super("HeadLine");
	}
	/**
	 * Stores the requested year in the field, where onDataLoaded's empty check reads it.
	 */
	private void loadHeadlines(int year){
		this.year=year;
		getActivity().setProgressBarIndeterminateVisibility(true);
		ApiClient.getInstance().loadHeadlines(this, this, year+"");
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		activity.setProgressBarIndeterminateVisibility(false);
		String content =	ConfigStorage.read(getActivity(), "headline.config");
		if(content!=null&&!TextUtils.isEmpty(content)){
			try {
				// A cache that fails to parse is only logged, and the list is left unchanged.
				List<HeadlineInfo> be = JSON.parseObject(content,
						new TypeReference<List<HeadlineInfo>>() {});
				adapter = new HeadLineItemAdapter(this, be);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDataLoaded(List<HeadlineInfo> t) {
		this.activity.setProgressBarIndeterminateVisibility(false);
		if(t!=null&&t.size()>0){
			// The cache is written only while no adapter exists, so later lists, and any list
			// after the fallback, are not saved.
			if(adapter==null)
				ConfigStorage.save(getActivity(), "headline.config", JSON.toJSONString(t));	
			adapter=new HeadLineItemAdapter(this, t);
			listView.setAdapter(adapter);
		}else{
			// The empty view appears only for the first drawer year; for example,
			// "2014".endsWith("2014") matches, while other years keep what was shown.
			if(configNames[0].endsWith(year+"")){
				listView.setAdapter(null);
				View view=View.inflate(activity, R.layout.view_list_empty, null);
				TextView emptyView=(TextView)view;
				String contentEn=emptyView.getText().toString();
				// The year goes on its own line above the layout's text.
				emptyView.setText(year+"\n"+contentEn);
				listView.setEmptyView(emptyView);
			}
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView=(PullToRefreshListView)view.findViewById(R.id.refresh_list);
		drawer=(SlidingDrawer)view.findViewById(R.id.frag_livedoc_list_sd);
		contentList=(ListView)view.findViewById(R.id.content);
		if(listView!=null){
			listView.setMode(Mode.PULL_FROM_START);
			listView.setOnRefreshListener(refreshListener);
			listView.setOnItemClickListener(itemClickListener);
		}
		contentList.setOnItemClickListener(contentClickListener);
		
		//添加导航数据
		dataAdapter=new ConfigListAdapter(getActivity(),2009);
		configNames=dataAdapter.getNames();
		year=Integer.parseInt(configNames[0]);
		BackEnv.sCurrentYearArticle=year;
		loadHeadlines(year);
		contentList.setAdapter(dataAdapter);
	}
	
	private OnItemClickListener itemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps are ignored when the id was just handled, during a refresh, for id -1 or for
			// rows of view type 0.
			if(selectedIndex!=id){
				selectedIndex=(int)id;
				if (!listView.isRefreshing()) {
					if (selectedIndex==-1)
						return;
					
					if(parent.getAdapter().getItemViewType(position)==0)
						return;
					if(parent.getAdapter().getItemViewType(position)==1){
						// DocListEnv.sOpenedPosition is static and shared with ItemHeadLineEnFragment.
						// It holds the position of the last opened row, or -1 for none.
						if (DocListEnv.sOpenedPosition!=-1) {
							View previousRow=parent.getAdapter().getView(DocListEnv.sOpenedPosition, null, null);
							previousRow.setBackgroundColor(Color.TRANSPARENT);
						}
						DocListEnv.sOpenedPosition=position;
						// Each row view carries the content path under view_tag_0 and the title
						// under view_tag_1.
						String path = (String)view.getTag(R.id.view_tag_0);
						String title=(String)view.getTag(R.id.view_tag_1);
						activity.setTitle(title);
						activity.showContent(HeadLineContentFragment.newInstance(path));
					
					}
				}
				
			}
		}
	};
	private OnRefreshListener<ListView> refreshListener=new OnRefreshListener<ListView>() {
		
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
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
			// Drawer rows are LevelListItems: level 0 rows are headers, and the rows up to the
			// next header belong to the one above.
			LevelListItem item=(LevelListItem) parent.getAdapter().getItem(position);
			int nav=item.getNavLevel();
			if(nav==0){
				if(item.isOpened()){
					item.setItemSelected(false);
					item.setOpened(false);
					// Closing hides the following rows, marks them folded and unselects them,
					// stopping at the next header or at a row that is not a LevelListItem.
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
					// The selection is cleared only if this header held it.
					if(position==selectedIndex){
						selectedIndex=-1;
					}
					
					
				}else{
					// Opening selects the header and shows its rows up to the next header.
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
				// A local year, e.g. 2012 from the name "2012"; the field is set later by
				// loadHeadlines, and only when the year changes.
				int year=Integer.parseInt(((Item)item.getItem()).getName());
				// BackEnv.sCurrentYearArticle is static and also used by ItemHeadLineEnFragment;
				// each of the two sets it to its first year when its view is made.
				if(BackEnv.sCurrentYearArticle!=year){
					BackEnv.sCurrentYearArticle=year;
					// Before the new request, the old adapter's cache is cleared, the ApiList
					// tasks are cancelled and shut down, and selectedIndex is reset, so the first
					// tap in the new list is handled.
					HeadLineItemAdapter adapter=(HeadLineItemAdapter)listView.getRefreshableView().getAdapter();
					if(adapter!=null)
					adapter.clearCache();
					ApiList.cancelTasks();
					ApiList.exit();
					selectedIndex=-1;
					loadHeadlines(year);
				}
				// The drawer closes even when the year was unchanged.
				if(drawer.isOpened()){
					drawer.animateClose();
				}
				
			}
		}
	};
	
}
