package com.sydarel.newconference.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarel.newsconference.R;

import java.util.List;

/**
 * The list screens' rows: a title, a time and, when the item has one, a picture. Each row's view is
 * kept by position, so a screen can reach a row it has marked (clearCache drops them).
 */
abstract class RowAdapter<T> extends BaseAdapter {

	final Fragment fragment;
	final List<T> list;
	private final SparseArray<View> rows = new SparseArray<>();

	RowAdapter(Fragment fragment, List<T> list) {
		this.fragment = fragment;
		this.list = list;
	}

	abstract String title(T item);

	abstract String time(T item);

	String image(T item) {
		return null;
	}

	void bind(View row, T item) {
	}

	public void clearCache() {
		rows.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = rows.get(position);
		if (row == null) {
			T item = list.get(position);
			row = View.inflate(fragment.getActivity(), R.layout.item_vern_list, null);
			((TextView) row.findViewById(R.id.item_vern_tv_title)).setText(title(item));
			((TextView) row.findViewById(R.id.item_vern_tv_time)).setText(time(item));
			if (!TextUtils.isEmpty(image(item))) {
				ImageView imageView = (ImageView) row.findViewById(R.id.item_vern_iv);
				imageView.setVisibility(View.VISIBLE);
				imageView.setTag(image(item));
				ApiList.load(imageView);
			}
			bind(row, item);
			rows.put(position, row);
		}
		return row;
	}
}
