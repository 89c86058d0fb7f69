package com.sydarel.newconference.fragment;

import com.alibaba.fastjson.TypeReference;
import com.sydarel.newconference.domain.LiveInfo;

/** fastjson's type of a stored LiveInfo. */
final class LiveInfoTypeReference extends TypeReference<LiveInfo> {

	LiveInfoTypeReference(LiveFragment fragment) {
	}
}
