package com.sydarel.newconference.fragment;

/** Refreshes the shown controller's time and bar each second while the live screen is attached. */
final class ProgressUpdateThread extends Thread {

	private final LiveFragment fragment;

	ProgressUpdateThread(LiveFragment fragment) {
		this.fragment = fragment;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (fragment.getActivity() != null) {
				if (fragment.controllerVisible) {
					fragment.handler.post(fragment::refreshProgress);
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
