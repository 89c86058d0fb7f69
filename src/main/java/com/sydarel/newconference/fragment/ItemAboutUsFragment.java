/*
 * Contact screen for the "AboutUs" action. It uses the layout picked by ChangeFragment, makes the
 * map image visible and fills the text view with the contact string, with links in that text made
 * clickable.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarel.newsconference.R;

public class ItemAboutUsFragment extends ChangeFragment implements OnClickListener{

	private ImageView mapView;
	private TextView textView;
	public ItemAboutUsFragment(){
		super("AboutUs");
	}
	
	@Override
	public void onClick(View v) {}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mapView = (ImageView)view.findViewById(R.id.a_intro_detail_iv_map);
		textView = (TextView)view.findViewById(R.id.a_intro_detail_tv);
		// LinkMovementMethod must be set before the text, so that link spans in text_contact
		// respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		mapView.setVisibility(View.VISIBLE);
		textView.setText(R.string.text_contact);
	}
}
