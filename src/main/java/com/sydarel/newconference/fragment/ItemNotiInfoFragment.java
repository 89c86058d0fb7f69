/*
 * Loads one notice from the server and shows its title, time and HTML body. The request goes out
 * from onViewCreated once the three text views are bound. The two callbacks end the progress
 * indicator, show a toast on error, or fill the views from the first result. The body keeps its
 * HTML anchors and also gets links for plain addresses, and both kinds can be clicked.
 */
package com.sydarel.newconference.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.sydarel.newconference.domain.LiveDoc;
import com.sydarel.newconference.net.DataCallback;
import com.sydarel.newconference.net.api.ApiClient;
import com.sydarel.newsconference.R;

import java.util.List;

/**
 * 查看通知详情
 */
@SuppressLint("ValidFragment")
public class ItemNotiInfoFragment extends ChangeFragment implements Response.ErrorListener,
		DataCallback<LiveDoc> {

	private TextView titleView;
	private TextView timeView;
	private TextView contentView;

	protected ItemNotiInfoFragment() {
		super("NotiInfo");
	}

	private void loadNotiInfo() {
		ApiClient.getInstance().requestNotiInfo(this, this);
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A response can arrive after the fragment has left its activity. Returning then keeps the
		// code from touching a null activity or views that no longer exist.
		if (getActivity() == null)
			return;
		getActivity().setProgressBarIndeterminateVisibility(false);
		Toast.makeText(getActivity(), "服务器忙...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataLoaded(List<LiveDoc> liveDocs) {
		if (getActivity() == null)
			return;
		getActivity().setProgressBarIndeterminateVisibility(false);
		// Only the first notice is shown. A null or empty list leaves the views as they were,
		// although the progress indicator still stops.
		if (liveDocs != null && liveDocs.size() > 0) {
			LiveDoc doc = liveDocs.get(0);
			titleView.setText(doc.getTittle());
			timeView.setText(doc.getPublishDateTime());
			Spanned span = Html.fromHtml(doc.getContent());
			// Plain addresses are linkified here and the HTML anchors are put back afterwards.
			// Together with LinkMovementMethod, this makes links in the content clickable.
			SpannableString text = new SpannableString(span);
			// The anchors are collected before Linkify because Linkify.addLinks removes the
			// URLSpans that are already in the text it changes.
			URLSpan[] anchors = text.getSpans(0, text.length(), URLSpan.class);
			Linkify.addLinks(text, Linkify.ALL);
			for (URLSpan anchor : anchors) {
				// The positions and flags come from the unchanged Spanned. For example, an anchor
				// over characters 5 to 12 is put back over 5 to 12.
				text.setSpan(anchor, span.getSpanStart(anchor), span.getSpanEnd(anchor),
						span.getSpanFlags(anchor));
			}
			// The auto-link mask is cleared so that setText does not run Linkify again and drop
			// the anchors that were just put back.
			contentView.setAutoLinkMask(0);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setText(text);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 绑定控件
		titleView = (TextView) view.findViewById(R.id.frag_noti_info_tv_title);
		timeView = (TextView) view.findViewById(R.id.frag_noti_info_tv_time);
		contentView = (TextView) view
				.findViewById(R.id.frag_noti_info_tv_content);

		loadNotiInfo();
	}

}
