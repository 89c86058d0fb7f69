package com.sydarel.newconference.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.sydarel.newconference.CommonUtils;

/**
 * The live screen's player updates: 10073 state label (obj), 10074 playback ended and 10075 failed
 * (poster and play button back), 10076 playing (poster away, controller shown), 10077 controller
 * hidden, 10078 controller's play button, 10079 loading timed out.
 */
final class PlayerHandler extends Handler {

	private final LiveFragment fragment;

	PlayerHandler(LiveFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null) {
			return;
		}
		switch (msg.what) {
			case 10073:
				fragment.stateText.setVisibility(View.VISIBLE);
				fragment.stateText.setText((String) msg.obj);
				break;
			case 10075:
			case 10079:
				CommonUtils.dismissProgressDialog();
				Toast.makeText(fragment.getActivity(), msg.what == 10075 ? "播放失败" : "加载超时", Toast.LENGTH_SHORT).show();
				// fall through: the poster and play button come back
			case 10074:
				fragment.posterView.setVisibility(View.VISIBLE);
				fragment.playButton.setVisibility(View.VISIBLE);
				fragment.hideController();
				break;
			case 10076:
				fragment.posterView.setVisibility(View.GONE);
				fragment.playButton.setVisibility(View.GONE);
				fragment.showController();
				break;
			case 10077:
				fragment.hideController();
				break;
			case 10078:
				fragment.controllerPlayButton.setImageResource(fragment.player != null && fragment.player.isPlaying()
						? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
				break;
			default:
				break;
		}
	}
}
