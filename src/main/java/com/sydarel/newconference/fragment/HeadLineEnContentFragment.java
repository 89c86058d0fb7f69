package com.sydarel.newconference.fragment;

/** An English headline's (SCIO News) detail in the main screen's content; path is its id. */
public class HeadLineEnContentFragment extends HeadLineContentFragment {

	public static HeadLineEnContentFragment newInstance(String path) {
		return withPath(new HeadLineEnContentFragment(), path);
	}
}
