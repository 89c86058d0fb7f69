/*
 * Introduction screen for the "Introduce" action. Four text views act as links, and tapping one
 * starts IntroduceDetailActivity with that view's own text as the title.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.sydarel.newconference.activity.IntroduceDetailActivity;
import com.sydarel.newsconference.R;

public class ItemIntroduceFragment extends ChangeFragment implements OnClickListener{
	private TextView contactView, dutyView, departView, detailView;
	
	public ItemIntroduceFragment(){
		super("Introduce");
	}
	
	@Override
	public void onClick(View v) {
		// The title passed on is whatever text the tapped view shows, so changing a label changes
		// the title passed on.
		String title=((TextView)v).getText().toString();
		IntroduceDetailActivity.start(getActivity(), title);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		detailView = (TextView)view.findViewById(R.id.frag_intro_tv_detail);
		dutyView = (TextView)view.findViewById(R.id.frag_intro_tv_duty);
		departView = (TextView)view.findViewById(R.id.frag_intro_tv_depart);
		contactView = (TextView)view.findViewById(R.id.frag_intro_tv_contact);
		// Each view gets the listener only if the layout contains it; a missing one is left out
		// without error.
		if(detailView!=null)
		detailView.setOnClickListener(this);
		if(dutyView!=null)
		dutyView.setOnClickListener(this);
		if(departView!=null)
		departView.setOnClickListener(this);
		if(contactView!=null)
		contactView.setOnClickListener(this);
		
	}

}
