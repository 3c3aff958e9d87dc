/*
 * Mirrors the audio service's broadcasts onto the list screen it holds. State changes set the play
 * and pause buttons, the progress timer, the seek bar and the title. Position changes set the seek
 * bar and the elapsed time, and now-playing text or error broadcasts set the title. Every
 * broadcast is dropped unless the service is playing the same list the screen shows, so a service
 * busy with another list leaves this screen untouched.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio84095$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio84095 radio;
	
	public Radio84095$AudioServiceReceiver(final Radio84095 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is also false when the service or the screen's playlist is null, so
		// this one check covers both.
		if(!radio.isPlayingPlaylist())
			return;
	
		if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
			intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);
			// valueOf throws on a null or unknown name, so this relies on the STATE extra holding
			// a PlayerState constant name.
			switch (PlayerState.valueOf(state)) {
			case Preparing:
				if (radio.audioService != null)
					radio.setTrackTitle(radio.audioService.getNowPlayingText());
				radio.updatePlayButtons(true);
				radio.resumeProgress();
	    		if (radio.seekBar != null)
	    			radio.seekBar.setProgress(0);
				radio.setCurrentTime("0:00");
				break;
			case Playing:
				radio.refreshPlayback();
				radio.updatePlayButtons(true);
				radio.resumeProgress();
				break;
			case Stopped:
				radio.resetProgress();
				radio.updatePlayButtons(false);
				radio.resumeProgress();
				// The title is blanked on stop unless it already shows the no-track text, so that
				// placeholder survives a stop.
				if ((radio.statusText != null) && !radio.statusText.equals(radio.getString(R.string.no_track)))
					radio.setTrackTitle("");
				break;
			case Paused:
				radio.updatePlayButtons(false);
				radio.pauseProgress();
				break;
			default:
				break;
			}
			// Redraws every row after a state change so the list reflects the new player state.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
			// The elapsed time is written even when the seek bar has not been looked up.
			if (radio.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(position);
				radio.setCurrentTime(TimeFormatter.format(position));
			} else {
				int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
				radio.setCurrentTime(TimeFormatter.format(position));
			}
		} else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
			// Empty or missing text becomes the no-track string. If the service is stopped and the
			// title isn't that placeholder, the title is blanked instead, matching the Stopped
			// case above.
			if ((nowPlayingText == null) || (nowPlayingText.length() == 0))
				nowPlayingText = radio.getString(R.string.no_track);
			else if ((radio.audioService != null) && (radio.audioService.getState() == PlayerState.Stopped)
					&& (radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
				nowPlayingText = "";
			radio.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				radio.setTrackTitle(errorMessage);
			}
		}
	}
}
