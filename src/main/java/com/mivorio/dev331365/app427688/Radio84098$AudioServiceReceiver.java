/*
 * Turns the audio service's broadcasts into updates on the list screen, and ignores all of them
 * unless the service is playing the screen's own playlist. State changes set the title, the Play
 * and Pause buttons, the seek bar, the time text and the position timer, and then redraw the rows.
 * Position broadcasts move the seek bar and the time text. Text broadcasts set the title, and
 * error broadcasts put the error message in its place. The receiver writes the activity's fields
 * directly, so it shares them with the activity's own methods.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84098$AudioServiceReceiver extends BroadcastReceiver {
	final Radio84098 activity;
	
	/**
	 * Holds the activity for as long as the receiver is registered, which is from onStart to
	 * onStop.
	 */
	public Radio84098$AudioServiceReceiver(Radio84098 activity) {
	    super();
	    this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A service playing another playlist must not change this screen, so every action is
		// dropped unless the playlists match.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
				intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);
				// The state extra must be an exact PlayerState name: valueOf throws
				// IllegalArgumentException for an unknown name and NullPointerException when the
				// extra is missing.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// A new track is starting, so the title is taken from the service, the Pause
				// button is shown, and the seek bar and time are reset to 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					if (activity.positionTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.positionTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					// onStop clears seekBar, so it is looked up again here before it is reset.
					if (activity.seekBar == null) activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayButtons(false);
					if (activity.positionTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.positionTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// The title is cleared only when it does not already read no_track, so a
					// no-track message stays on screen.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// refreshPlaybackUi also posts the first position update while the service is
					// playing.
					activity.refreshPlaybackUi();
					activity.updatePlayButtons(true);
					if (activity.positionTimer != null) {
						if (activity.timeCurrentView != null) {
							activity.positionTimer.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// This case starts the timer and then goes on to the row refresh below.
				case Paused:
					activity.updatePlayButtons(false);
					if (activity.positionTimer != null) {
						activity.positionTimer.start();
					}
				default:
                    break;
                }
				// The rows are redrawn after each state change so that the current-track marks
				// follow the player.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
				// The same position drives both the seek bar and the time text; with no seek bar
				// only the text moves.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. Non-empty text is blanked when the service is Stopped
				// and the title is not already no_track, so a late text broadcast cannot bring
				// back a title after a stop.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlayerState streamState = activity.audioService.getState();
					if (streamState == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it is.
				if (text != null) activity.setTrackTitle(text);
			}
		}
	}
}
