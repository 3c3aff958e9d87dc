/*
 * Turns audio service broadcasts into updates on the activity, but only while the activity's
 * playlist is the one the service is playing; broadcasts about any other playlist are ignored.
 * State changes set the play and pause buttons, the progress ticker, the seek bar and the title,
 * and then redraw the list rows. Position, now-playing text and error broadcasts each update only
 * the time or title text.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio84096$AudioServiceReceiver extends BroadcastReceiver {

	final Radio84096 activity;

	public Radio84096$AudioServiceReceiver(Radio84096 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false while the service is unbound, so broadcasts that arrive
		// before binding change nothing.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
				intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);

				// valueOf requires the STATE extra to be the exact name of a PlayerState constant.
				switch (PlayerState.valueOf(stateText)) {
				// A new track is starting: show its text, show pause, and zero the seek bar and
				// time before any position broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopProgressTicker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTicker();
					if (activity.statusText != null) {
						// Blank the title unless it already shows the no-track text, so that
						// placeholder survives a stop.
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;

				case Playing:
					activity.refreshPlaybackUi();

					activity.updatePlayPauseButtons(true);
					activity.stopProgressTicker();
					break;

				// Paused is the only handled state that starts the ticker; each other handled
				// state stops it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startProgressTicker();
					break;

				default:
					break;
				}

				// Rows are redrawn after every state change so the adapter renders them with the
				// new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// One SEEK_POSITION value drives both the bar and the time text; without a
					// seek bar only the text changes.
					int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Non-empty text becomes blank
				// while the service is stopped, unless the title already shows the no-track
				// string, matching the Stopped case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						if (activity.audioService.getState() == PlayerState.Stopped) {
							if (activity.statusText != null) {
								if (!activity.statusText.equals(
										activity.getString(R.string.no_track))) {
									nowPlayingText = "";
								}
							}
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
