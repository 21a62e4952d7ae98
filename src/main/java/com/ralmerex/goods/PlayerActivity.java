/*
 * Plays the video at the Intent's data URI in a full-screen VideoView, starting on each resume and
 * pausing on each pause. It reports playing, paused and stopped (at completion) to a
 * PlayerStateCallback when one is set.
 */
package com.ralmerex.goods;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * 视频播放：播放 Intent 的 data，播放状态通过 PlayerStateCallback 报告
 */
public class PlayerActivity extends Activity {
	public static final int STATE_PLAYING = 1;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_PAUSED = 3;

	private VideoView videoView;
	/**
	 * Stays null unless setPlayerStateCallback is called; until then reportState drops every
	 * state.
	 */
	private PlayerStateCallback playerStateCallback;

	public interface PlayerStateCallback {
		int onStateChanged(int state);
	}

	public void setPlayerStateCallback(PlayerStateCallback callback) {
		this.playerStateCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				reportState(STATE_STOPPED);
			}
		});
		videoView.setVideoURI(getIntent().getData());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback starts again on every return to the screen, and each time STATE_PLAYING is
		// reported.
		videoView.start();
		reportState(STATE_PLAYING);
	}

	@Override
	protected void onPause() {
		videoView.pause();
		reportState(STATE_PAUSED);
		super.onPause();
	}

	private void reportState(int state) {
		if (playerStateCallback != null) {
			playerStateCallback.onStateChanged(state);
		}
	}
}
