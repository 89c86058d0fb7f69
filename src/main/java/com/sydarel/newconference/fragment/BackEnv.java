package com.sydarel.newconference.fragment;

/** The years last picked in the drawers: of the replays, and of the headlines (Chinese and English). */
final class BackEnv {
	static int sCurrentYearConf = -1;
	static int sCurrentYearArticle = -1;

	private BackEnv() {
	}
}
