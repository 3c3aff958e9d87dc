/*
 * Turns the audio service's broadcasts into updates on the radio list screen. State changes drive
 * the play and pause buttons, the seek bar, the elapsed time and the title; position broadcasts
 * move the seek bar and the time; now-playing and error broadcasts set the title. Any broadcast is
 * dropped unless isPlayingThisPlaylist reports that the service holds a playlist matching the one
 * on screen. The receiver reads and writes the activity's package-visible fields and methods
 * directly, and the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for audio playing-state changed broadcasts from the Audio service.
 */
public class Radio84092$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen this receiver updates, fixed by the constructor.
     */
    final Radio84092 activity;

    public Radio84092$AudioServiceReceiver(Radio84092 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This check filters every action, so broadcasts about a playlist other than the one on
        // screen leave the screen untouched.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
                intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact name of a PlayerState constant; a missing extra (null)
                // or an unknown name throws.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    // Preparing passes true to updatePlayPauseButtons, which shows pause instead
                    // of play, and resets the seek bar and the time to the start of the track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // hide play button
                        activity.updatePlayPauseButtons(true);
                        if (activity.currentTimeView != null) {
                            // The ticker is started in the Paused case. Stopping it and setting
                            // the time view visible leaves the elapsed time steadily shown; this
                            // only happens when both the view and the ticker exist.
                            if (activity.progressTicker != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                    break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here; it stays
                        // null if the layout has no seek bar.
                        if (activity.seekBar == null) {
                            // we're live streaming, so get seek bar (if any)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        // show play button
                        activity.updatePlayPauseButtons(false);
                        if (activity.currentTimeView != null) {
                            if (activity.progressTicker != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked only when something other than the "no track"
                        // message is showing, so that message survives a stop.
                        if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // already displaying default message
                        }
                        else {
                            activity.setTrackTitle("");
                        }
                    break;
                    case Playing:
                        // updateNowPlaying refreshes the title and time and starts the
                        // once-a-second progress updates while the service plays.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.currentTimeView != null) {
                            if (activity.progressTicker != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                    break;
                    case Paused:
                        // The ticker started here is stopped again by the Preparing, Stopped and
                        // Playing cases.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                    break;
                    default:
                    break;
                }
                // After any state change the rows are redrawn from the playlist, whatever the new
                // state is.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
             }
            else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing; the same value feeds
                    // the seek bar and the formatted time.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
             }
            else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
                // An empty or missing text is replaced by the "no track" message.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    // no now playing text, so just show "no track" message
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else {
                    // Example: the service is Stopped and the title reads "Song A". The new text
                    // is then replaced by "" so a stopped player shows no track name. If the title
                    // already reads "no track", the new text is shown.
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // player state stopped, so don't show now playing text
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
             }
            else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
             }
            else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
                // A null message leaves the current title as it is.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
