/*
 * Shows a paged list of notifications that can be refreshed by pulling down from the top. It also
 * asks for confirmation before deleting a notification after a long press. onViewCreated sets up
 * the pull-to-refresh list with its listener objects and starts loading page 1, ten items to a
 * page. The package-private fields (refreshList, currentPage, notifyAdapter, dialogBuilder) can be
 * reached by those listener and task classes, which get this fragment.
 */
package com.sydarel.newconference.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydarel.newconference.domain.Notify;
import com.sydarel.newsconference.R;

/**
 * 通知列表界面
 */
public class ItemNotificationFragment extends ChangeFragment {

	PullToRefreshListView refreshList;

	int currentPage;
	NotificationListAdapter notifyAdapter;

	AlertDialog.Builder dialogBuilder;

	/**
	 * Every page request from this fragment asks for this many items.
	 */
	private final int pageSize = 10;

	public ItemNotificationFragment() {
		super("Notification");
	}

	private OnItemClickListener itemClickListener = new NotificationItemClickListener(
			this);
	private OnRefreshListener<ListView> refreshListener = new NotificationRefreshListener(
			this);
	private OnScrollListener scrollListener = new NotificationScrollListener(
			this);
	private OnItemLongClickListener itemLongClickListener = new NotificationItemLongClickListener(
			this);

	/**
	 * A new builder is made on each call. The notification is handed to the confirm listener,
	 * while the cancel listener gets only the fragment.
	 */
	void showDeleteDialog(final Notify notify) {
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder
				.setTitle("删除提醒！")
				.setMessage("您确定要删除该通知吗？")
				.setPositiveButton("确定", new DeleteConfirmListener(this, notify))
				.setNegativeButton("取消", new DeleteCancelListener(this)).show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// 绑定控件
		refreshList = (PullToRefreshListView) view.findViewById(R.id.refresh_list);

		if (refreshList != null) {
			// Only a pull from the top of the list can start a refresh.
			refreshList.setMode(Mode.PULL_FROM_START );
			refreshList.setOnRefreshListener(refreshListener);
			refreshList.setOnItemClickListener(itemClickListener);
			refreshList.setOnScrollListener(scrollListener);
			// The long-click listener is set on the inner ListView that getRefreshableView
			// returns.
			refreshList.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
		}

		// 默认加载第一页数据
		currentPage = 1;
		// The task gets the page number and page size as values when it is built, so changing
		// currentPage afterwards does not change this request.
		new LoadNotificationsTask(this, currentPage, pageSize, false)
				.execute();
	}

}
