/*
 * Shows one headline in detail. newInstance puts a HeadlineInfo into the arguments. onViewCreated
 * binds the views, measures the usable text width and, for a non-negative id, asks ApiClient for
 * the detail, with this fragment as both the success and the error listener. onDataLoaded fills
 * the title, time and HTML content from the first LiveDoc and then starts a ContentParser over the
 * content view. onErrorResponse only stops the progress spinner and shows a short toast.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydarel.newconference.domain.HeadlineInfo;
import com.sydarel.newconference.domain.LiveDoc;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newsconference.R;

import java.util.List;

public class HeadLineDetailFragment extends Fragment implements Response.ErrorListener, DataCallback<LiveDoc>{

	private ImageView imageView;
	private TextView titleView, publishTimeView;
	TextView contentView;
	Handler handler;
	/**
	 * Width left for the content, in pixels; it is -1 until onViewCreated measures it.
	 */
	int contentWidth=-1;
	/**
	 * The document shown, kept after onDataLoaded receives it.
	 */
	LiveDoc doc;
	public static HeadLineDetailFragment newInstance(HeadlineInfo conferenceInfo) {
		HeadLineDetailFragment fragment=new HeadLineDetailFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("conferenceInfo", conferenceInfo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * The id travels as a string; for example, 42 becomes "42". The spinner starts here and is
	 * stopped by whichever callback runs.
	 */
	private void loadDetail(int id){
		ApiClient.getInstance().loadHeadlineDetail(this, this, id+"");
		getActivity().setProgressBarIndeterminateVisibility(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_headline_detail, container, false);
	}
	
	final void parseContent(TextView textView, LiveDoc doc) {
		ContentParser parser = new ContentParser(this, doc, textView);
		parser.start();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Screen width minus the horizontal margin on both sides. For example, a 720 px screen
		// with a 32 px margin gives 720 - 64 = 656.
		contentWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int padding=(int)getResources().getDimension(R.dimen.activity_horizontal_margin);
		contentWidth-=padding*2;
		titleView=(TextView)view.findViewById(R.id.frag_headline_detail_title);
		publishTimeView=(TextView)view.findViewById(R.id.frag_headline_detail_publictime);
		contentView=(TextView)view.findViewById(R.id.frag_headline_detail_content);
		contentView.setOnClickListener(new OnContentClickListener(this));
		handler=new Handler();
		HeadlineInfo conferenceInfo=(HeadlineInfo)getArguments().getSerializable("conferenceInfo");
		if(conferenceInfo!=null){
			// A negative id sends no request, so the views keep their layout defaults.
			if(conferenceInfo.getId()>=0)
			loadDetail(conferenceInfo.getId());
		}
		imageView=(ImageView)view.findViewById(R.id.frag_headline_detail_iv);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// A response can arrive after the fragment is detached; getActivity() is then null, and
		// the response is dropped.
		if (getActivity() == null)
			return;
		getActivity().setProgressBarIndeterminateVisibility(false);
		Toast.makeText(getActivity(), "服务器忙...", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onDataLoaded(List<LiveDoc> t) {
		// Dropped when detached, as in onErrorResponse.
		if (getActivity() == null)
			return;
		getActivity().setProgressBarIndeterminateVisibility(false);
		if(t!=null
			&&t.size()>0){
			// Only the first document is used. A null or empty list leaves the screen unchanged,
			// and doc stays unset.
			doc=t.get(0);
			String title = doc.getTittle(), time = doc.getPublishDateTime(), content = doc.getContent();
			// Each field is set only when non-empty, so a missing value keeps the layout's text.
			if(!TextUtils.isEmpty(title))
				titleView.setText(Html.fromHtml(title));
			if(!TextUtils.isEmpty(time))
				publishTimeView.setText(time);
			if(!TextUtils.isEmpty(content))
				contentView.setText(Html.fromHtml(content));
			// The parser starts after the HTML text is already in the view, and it runs even when
			// the content was empty.
			parseContent(contentView, doc);
		}
	}
	
}
