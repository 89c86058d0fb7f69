/*
 * Switches the player screen between its "live" and "back" states and colours the live tab to
 * match. onViewCreated binds the tab, sets isReady and shows "live" first. Each switch is passed
 * on to the superclass, and the activity's liveFragment is kept in sLiveFragment until the view is
 * destroyed.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydarel.newsconference.R;

/**
 * 直播、往期切换
 */
public class ItemLivePublishFragment extends ChangeFragment {

	private TextView liveTextView;

	public ItemLivePublishFragment() {
		super("LivePublish");
	}

	/**
	 * This is static, so it is shared by every instance. showLiveFragment does nothing until
	 * onViewCreated has set it, which is when liveTextView gets bound.
	 */
	public static boolean isReady = false;

	/** The live player shown by this screen, while the screen is there. */
	static LiveFragment sLiveFragment;

	private View.OnClickListener liveClickListener = new LivePublishClickListener(this);

	@Override
	protected void showLiveFragment(String tag) {
		if(isReady){
			if ("live".equals(tag)) {
				liveTextView.setSelected(true);
				liveTextView.setTextColor(getResources().getColor(R.color.blue));
			} else if ("back".equals(tag)) {
				liveTextView.setSelected(false);
				liveTextView.setTextColor(getResources().getColor(R.color.gray));
			}
			super.showLiveFragment(tag);
			// This is read after super.showLiveFragment, so it picks up the player the activity
			// holds once the switch has happened.
			sLiveFragment = activity.liveFragment;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sLiveFragment = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// 绑定控件
		liveTextView = (TextView) view.findViewById(R.id.frag_livepublish_tv_live);

		// 设置监听器
		if (liveTextView != null) {
			liveTextView.setOnClickListener(liveClickListener);
		}

		// 设置默认显示
		isReady = true;
		showLiveFragment("live");
	}

}
