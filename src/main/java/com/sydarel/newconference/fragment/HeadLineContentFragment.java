/*
 * Builds a headline detail fragment from an id string alone: the id becomes an otherwise empty
 * HeadlineInfo, stored under the "conferenceInfo" argument.
 */
package com.sydarel.newconference.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydarel.newconference.domain.HeadlineInfo;

/** A headline's detail in the main screen's content; path is the headline's id. */
public class HeadLineContentFragment extends HeadLineDetailFragment {

	public static HeadLineContentFragment newInstance(String path) {
		return withPath(new HeadLineContentFragment(), path);
	}

	/**
	 * Generic so any Fragment subclass can be given this argument. The same fragment is returned.
	 */
	static <F extends Fragment> F withPath(F fragment, String path) {
		HeadlineInfo info = new HeadlineInfo();
		// path must be a decimal integer such as "42", which gives id 42. Anything else makes
		// Integer.parseInt throw NumberFormatException.
		info.setId(Integer.parseInt(path));
		Bundle bundle = new Bundle();
		bundle.putSerializable("conferenceInfo", info);
		fragment.setArguments(bundle);
		return fragment;
	}
}
