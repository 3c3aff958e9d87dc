/*
 * Turns the audio service's broadcasts into updates on the list screen, but only while the service
 * plays a playlist that matches the activity's, as isPlayingThisPlaylist decides. A state change
 * resets or keeps the seek bar, the time text, the play and pause buttons and the progress timer,
 * then redraws the list rows. A position change moves the seek bar and time, a text change sets
 * the title, and an error message replaces the title. It writes straight into the activity's
 * package-private fields, such as seekBar, progressTimer, timeCurrentView and statusText, so those
 * must keep their meaning for this receiver to work.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84089$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio84089 activity;

	public Radio84089$AudioServiceReceiver(final Radio84089 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Broadcasts for any other playlist are dropped whole, so a list screen that is not the
		// one playing never shows another playlist's progress or title.
		if (this.activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
				final String stringExtra = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
				intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlayerState constant,
				// and nothing here catches it, so the sender must always put a valid constant name
				// in the extra.
				switch (PlayerState.valueOf(stringExtra)) {
					case Stopped : {
						// The seek bar is looked up again when absent, because the activity clears
						// this field in onStop.
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeText("0:00");
						this.activity.updatePlayButtons(false);
						// Only Paused starts progressTimer; the other states stop it and set the
						// time view back to VISIBLE, so the view is not left in whatever state the
						// timer gave it.
						if (this.activity.progressTimer != null && this.activity.timeCurrentView != null) {
							this.activity.progressTimer.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it does not already read the no-track
						// text, so that message stays on screen after a stop.
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
							break;
						}
						break;
					}
					case Paused : {
						this.activity.updatePlayButtons(false);
						if (this.activity.progressTimer != null) {
							this.activity.progressTimer.start();
							break;
						}
						break;
					}
					case Playing : {
						this.activity.updateNowPlaying();
						this.activity.updatePlayButtons(true);
						if (this.activity.progressTimer != null && this.activity.timeCurrentView != null) {
							this.activity.progressTimer.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
							break;
						}
						break;
					}
					case Preparing : {
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}
						this.activity.updatePlayButtons(true);
						if (this.activity.progressTimer != null && this.activity.timeCurrentView != null) {
							this.activity.progressTimer.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeText("0:00");
						break;
					}
					default : {
						break;
					}
				}
				// Rows are redrawn after every state change so each row's marks follow the new
				// player state.
				final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches read SEEK_POSITION with 0 as the default; without a seek bar only
				// the time text moves.
				if (this.activity.seekBar != null) {
					final int intExtra = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(intExtra);
					this.activity.setTimeText(TimeFormatter.format(intExtra));
				}
				else {
					final int intExtra2 = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
					this.activity.setTimeText(TimeFormatter.format(intExtra2));
				}
			}
			else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String stringExtra2 = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
				// An absent or empty text shows the no-track string. A non-empty text is blanked
				// when the service is stopped and the title does not already show that string,
				// matching what the Stopped case does.
				if (stringExtra2 == null || stringExtra2.length() == 0) {
					stringExtra2 = this.activity.getString(R.string.no_track);
				}
				else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
					stringExtra2 = "";
				}
				this.activity.setTrackTitle(stringExtra2);
			}
			else if (!"com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
				final String stringExtra3 = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
				if (stringExtra3 != null) {
					this.activity.setTrackTitle(stringExtra3);
				}
			}
		}
	}
}
