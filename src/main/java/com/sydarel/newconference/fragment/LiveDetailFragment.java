/*
 * Shows the live subject and its description, using a LiveInfo passed in through the arguments by
 * newInstance or taken from saved state. Each view is filled only when both the view and the info
 * are present. An empty description is replaced by a waiting message.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydarel.newconference.domain.LiveInfo;
import com.sydarel.newsconference.R;

/**
 * 直播名称、简介
 */
public class LiveDetailFragment extends Fragment {

	private TextView subjectView;
	private TextView contentView;
	
	/**
	 * The info is stored under "liveinfo", the same key onViewCreated reads from saved state and
	 * from the arguments.
	 */
	public static LiveDetailFragment newInstance(LiveInfo info) {
		LiveDetailFragment fragment = new LiveDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("liveinfo", info);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 获取附加信息
		LiveInfo info = null;
		// Saved state is read first, and the arguments when it holds no info.
		if (savedInstanceState != null) {
			info = (LiveInfo) savedInstanceState.get("liveinfo");
		}
		if (info == null) {
			info = (LiveInfo) getArguments().get("liveinfo");
		}
		
		// 绑定控件
		subjectView = (TextView) view.findViewById(R.id.frag_live_detail_tv_subject);

		// Both the info and the view can be null here, and then the subject is left blank.
		if(subjectView != null && info != null){
			subjectView.setText(info.getTitle());
		}
		
		contentView = (TextView) view.findViewById(R.id.frag_live_detail_tv_content);
		if(contentView != null && info != null){
			String description = info.getDescription();
			
			// TextUtils.isEmpty is true for both null and "", so either one shows the waiting
			// message.
			if(TextUtils.isEmpty(description)){
				contentView.setText("暂无直播，请耐心等候...");
			}else{
				// The eight leading spaces indent the first line of the description.
				contentView.setText("        " + description);
			}
		}
	}
}
