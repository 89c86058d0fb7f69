package com.sydarel.newconference.fragment;

import com.sydarel.newconference.domain.HeadlineInfo;

import java.util.List;

/** The English headlines (SCIO News), in the same rows as the Chinese ones. */
final class HeadLineEnItemAdapter extends HeadLineItemAdapter {

	HeadLineEnItemAdapter(ItemHeadLineEnFragment fragment, List<HeadlineInfo> list) {
		super(fragment, list);
	}
}
