package com.sydarel.newconference.fragment;

/** The list position of the headline last opened, or -1. */
final class DocListEnv {
	static int sOpenedPosition = -1;

	private DocListEnv() {
	}
}
