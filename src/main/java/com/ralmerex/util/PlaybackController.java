/*
 * Feeds a PlayerActivity with randomly chosen control actions from a background thread. The
 * constructor registers a callback that records each state the player reports. After start, the
 * thread sleeps a random interval, then picks an action suited to the last recorded state and
 * passes it to the ActionListener. setListener must be called before start, and start can run only
 * once because a Thread can be started once. stop only sets a flag, so the thread exits after its
 * current sleep and action.
 */
package com.ralmerex.util;

import com.ralmerex.goods.PlayerActivity;

import java.util.Random;

public class PlaybackController {

	public static final int ACTION_START = 0x01;
	public static final int ACTION_STOP = 0x02;
	public static final int ACTION_PAUSE = 0x03;
	public static final int ACTION_RESUME = 0x04;
	public static final int ACTION_SEEK = 0x05;
	public static final int ACTION_VOLUME = 0x06;
	/**
	 * Written by the player callback and read by the control thread, so it is volatile for
	 * visibility.
	 */
	private volatile int playerState;
	public static final int STATE_RUNNING = 0x01;
	public static final int STATE_STOPPED = 0x02;

	private Random random = new Random();
	private ActionListener listener;
	/**
	 * Checked at the top of each loop iteration, so stop takes effect only at the next check.
	 */
	private volatile int controlState;
	private PlayerActivity.PlayerStateCallback playerCallback = new PlayerActivity.PlayerStateCallback() {

		@Override
		public int onStateChanged(int state) {
			playerState = state;
			return 0;
		}
	};

	private Thread controlThread = new Thread(new Runnable() {

		@Override
		public void run() {
			int volume = 50;
			while (controlState != STATE_STOPPED) {
				// nextInt(10) gives 0 to 9, so the delay is 7000 to 16000 ms; for example, 3 gives
				// (7 + 3) * 1000 = 10000 ms.
				long delay = (7 + random.nextInt(10)) * 1000;
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// player states as reported through PlayerStateCallback
				switch (playerState) {
				// A stopped player is always told to start, with offset 0.
				case PlayerActivity.STATE_STOPPED:
					listener.onAction(ACTION_START, 0);
					break;
				case PlayerActivity.STATE_PLAYING:
				// State value 4 is handled the same way as the playing state.
				case 4:
					int act = random.nextInt(4);
					switch (act) {
					case 0:
						listener.onAction(ACTION_PAUSE, 0);
						break;
					case 1:
						listener.onAction(ACTION_STOP, 0);
						break;
					case 2: {
						// Seek offsets run from 1 to 10,800,000 inclusive.
						int offset = 1 + random.nextInt(10800000);
						listener.onAction(ACTION_SEEK, offset);
					}
						break;
					case 3:
						// The new volume, 0 to 99, is kept in the local variable, so the paused
						// branch resends the last chosen value, starting from 50.
						volume = random.nextInt(100);
						listener.onAction(ACTION_VOLUME, volume);
						break;
					}
					break;
				case PlayerActivity.STATE_PAUSED:
					act = random.nextInt(4);
					switch (act) {
					case 0:
						listener.onAction(ACTION_RESUME, 0);
						break;
					case 1: {
						int offset = 1 + random.nextInt(10800000);
						listener.onAction(ACTION_SEEK, offset);
					}
						break;
					case 2:
						listener.onAction(ACTION_STOP, 0);
						break;
					case 3:
						listener.onAction(ACTION_VOLUME, volume);
						break;
					}
					break;
				}

			}
		}
	});

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only registers the state callback and names the thread; nothing runs until start.
	 */
	public PlaybackController(PlayerActivity activity) {
		controlThread.setName("player_control");
		activity.setPlayerStateCallback(playerCallback);
	}

	public void start() {
		controlState = STATE_RUNNING;
		controlThread.start();
	}

	public void stop() {
		controlState = STATE_STOPPED;
	}

	/**
	 * Only start, stop, pause and resume have names, and seek, volume or any other value gives
	 * "null".
	 */
	private String actionName(int action) {
		switch (action) {
		case ACTION_START:
			return "start";
		case ACTION_STOP:
			return "stop";
		case ACTION_PAUSE:
			return "pause";
		case ACTION_RESUME:
			return "resume";
		default:
			return "null";
		}
	}

	public interface ActionListener {
		/**
		 * currentOffset carries the seek offset for seek actions and the volume for volume
		 * actions, and 0 otherwise.
		 */
		public abstract void onAction(int action, int currentOffset);
	}
}
