/*
 * Shows the live-document list for one year, with a sliding drawer of years used to switch between
 * them. onViewCreated binds the views and listeners, reads the year names from a
 * ConfigListAdapter, takes the first as currentYear and starts loading it. loadLiveDocs sends the
 * request with this fragment as both callbacks, and onDataLoaded or onErrorResponse ends the
 * progress indicator. The fields left package-private (adapter, slidingDrawer, dateAdapter,
 * currentYear, selectedPosition) can be reached by the listener classes built with this fragment
 * in the same package.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydarel.newconference.adapter.ConfigListAdapter;
import com.sydarel.newconference.domain.LiveDocItem;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newsconference.R;

import java.util.List;

public class ItemLiveDocListFragment extends ChangeFragment implements Response.ErrorListener,
		DataCallback<LiveDocItem> {

	private PullToRefreshListView pullToRefreshList;
	LiveDocListAdapter adapter;
	SlidingDrawer slidingDrawer;
	private ListView listView;
	private String[] years;
	ConfigListAdapter dateAdapter;
	int currentYear;
	int selectedPosition = -1;

	public ItemLiveDocListFragment() {
		super("liveDocList");
	}

	private OnItemClickListener listItemClickListener = new LiveDocItemClickListener(this);
	private OnItemClickListener drawerItemClickListener = new LiveDocDrawerItemClickListener(this);
	private OnRefreshListener<ListView> refreshListener = new LiveDocRefreshListener(this);
	
	/**
	 * The year is sent as its decimal string, so 2014 goes out as "2014". The progress indicator
	 * is turned on only after the request is queued.
	 */
	void loadLiveDocs(int year) {
		// 显示加载进度
		ApiClient.getInstance().requestLiveDocItems(this, this, year+"");
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// 隐藏加载进度
		activity.setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onDataLoaded(List<LiveDocItem> items) {
		// 隐藏加载进度
		activity.setProgressBarIndeterminateVisibility(false);
		if (items == null || items.size() <= 0) {
			// The empty view is set only when years[0] ends with the current year's digits. For
			// example, years[0] "2015" and currentYear 2015 passes. In any other case the list
			// keeps whatever adapter it had before.
			if (years[0].endsWith(currentYear + "")) {
				pullToRefreshList.setAdapter(null);

				TextView emptyView = (TextView) View.inflate(activity,
						R.layout.view_list_empty, null);
				String msg = emptyView.getText().toString();
				emptyView.setText(currentYear + "\n" + msg);
				pullToRefreshList.setEmptyView(emptyView);
			}
		} else {
			// 去除这两个日期的条目
			for(int i = items.size() - 1; i >= 0; i--){
				LiveDocItem item = items.get(i);
				if(item.getDate().equals("2011年06月29日")){
					items.remove(i);
				}else if(item.getDate().equals("2013年10月30日")){
					items.remove(i);
				}
			}
			
			adapter = new LiveDocListAdapter(this, items);
			// This goes back to its initial -1 because any earlier position pointed into the list
			// that has just been replaced.
			selectedPosition = -1;
			pullToRefreshList.setAdapter(adapter);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 绑定控件
		pullToRefreshList = (PullToRefreshListView) view
				.findViewById(R.id.refresh_list);
		slidingDrawer = (SlidingDrawer) view
				.findViewById(R.id.frag_livedoc_list_sd);
		listView = (ListView) view.findViewById(R.id.content);

		// 设置监听器
		pullToRefreshList.setOnItemClickListener(listItemClickListener);
		pullToRefreshList.setOnRefreshListener(refreshListener);

		listView.setOnItemClickListener(drawerItemClickListener);
		
		dateAdapter = new ConfigListAdapter(getActivity(), 2010);

		// 设置默认
		years = dateAdapter.getNames();
		// Integer.parseInt throws if the first name is not a plain integer, so the adapter's first
		// entry must be numeric.
		currentYear = Integer.parseInt(years[0]);
		loadLiveDocs(currentYear);
		listView.setAdapter(dateAdapter);
		
		
	}

}
