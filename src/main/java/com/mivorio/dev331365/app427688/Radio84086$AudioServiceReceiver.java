/*
 * Turns the audio service's broadcasts into updates of the Radio84086 screen: play and pause
 * buttons, track title, elapsed-time text, seek bar and list rows. The receiver keeps the activity
 * given to its constructor and reads and writes that activity's package-visible fields (seekBar,
 * progressTimer, timeCurrentView, statusText, audioService) directly. Broadcasts are acted on only
 * while isServiceUsingPlaylist() reports that the service's playlist matches the activity's, so
 * events about a list that another screen started leave this screen as it is.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84086$AudioServiceReceiver extends BroadcastReceiver {
    final Radio84086 activity;

    public Radio84086$AudioServiceReceiver(Radio84086 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The check is repeated for each broadcast; once the service moves to a different list,
        // state, position, text and error events are all ignored here.
        if (this.activity.isServiceUsingPlaylist()) {
            if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
                // Playback state has changed
                String state      = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");

                // The STATE extra carries a PlayerState constant name and valueOf maps it back, so
                // the sender must use names that match the enum exactly. A constant outside the
                // four cases below skips the switch, and only the list refresh runs.
                switch (PlayerState.valueOf(state)) {
                    case Playing:
                        this.activity.updateNowPlayingUi();
                        this.activity.updatePlayPauseButtons(true);
                        
                        // progressTimer drives the VisibilityToggle built over the time view;
                        // stopping it and forcing the view VISIBLE keeps the elapsed time shown
                        // steadily while playing.
                        if (this.activity.progressTimer != null && this.activity.timeCurrentView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        
                        if (this.activity.progressTimer != null) {
                            // Starting the timer hands the time view's visibility to the
                            // VisibilityToggle until a Playing, Preparing or Stopped state stops
                            // it again.
                            this.activity.progressTimer.start();
                        }
                        break;
                    case Preparing:
                        // Preparing resets the display for the coming track: the title is taken
                        // from the service, the buttons show pause, and the seek bar and time go
                        // back to zero before the first POSITION_CHANGED arrives.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        
                        this.activity.updatePlayPauseButtons(true);
                        
                        if (this.activity.progressTimer != null && this.activity.timeCurrentView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop clears the activity's seekBar, so it is looked up again before
                        // being reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                    
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                    
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        
                        if (this.activity.progressTimer != null && this.activity.timeCurrentView != null) {
                            this.activity.progressTimer.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        
                        // The title is blanked unless it already reads the no-track string, so a
                        // stop keeps that placeholder instead of replacing it with an empty line.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                }
                
                // Update the list to display the current position
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
        
                // Runs after every handled state change; a null adapter just means the list has
                // not been built yet.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches read the same SEEK_POSITION extra, 0 when missing, and format it
                // with TimeFormatter; the seek bar moves only when its view is known.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
                
                // A missing or empty text shows the no-track string. A non-empty text is blanked
                // when the service is stopped and the title differs from the no-track string,
                // matching the Stopped case above so a text arriving after a stop does not bring
                // back the old title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null
                &&         this.activity.audioService.getState() == PlayerState.Stopped
                &&         this.activity.statusText != null
                &&         !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                this.activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
                
                // A null message leaves the title as it is; otherwise the error text stands in the
                // title line until the next state or text broadcast replaces it.
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
