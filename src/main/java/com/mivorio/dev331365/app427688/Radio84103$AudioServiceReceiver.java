/*
 * Turns the audio service's broadcasts into screen updates on the activity it is built with.
 * onReceive acts only while the service plays the activity's own playlist, then picks a branch by
 * action. State changes drive the title, the play and pause buttons, the progress timer and the
 * seek bar, and redraw the list. Position changes move the seek bar and the time label, and
 * now-playing or error text replaces the track title. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio84103$AudioServiceReceiver extends BroadcastReceiver {
    final Radio84103 radio;

    public Radio84103$AudioServiceReceiver(Radio84103 audioActivity) {
        super();
        this.radio = audioActivity;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        final String act = intent.getAction();
        // Broadcasts are dropped while no service is bound or while the service plays another
        // playlist.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(act)) {
                String sstate =
                        intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
                // The state extra must be the exact name of a PlayerState constant; valueOf throws
                // for null or for any other string.
                PlayerState state = PlayerState.valueOf(sstate);
                switch (state) {
                    case Preparing:
                        // While preparing, the title comes from the service, the buttons show
                        // pause, and the seek bar and clock go back to zero for the new track.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService
                                    .getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTimer();
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTime("0:00");
                        break;
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTimer();
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startProgressTimer();
                        break;
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopProgressTimer();
                        // On stop the title is cleared, unless it already shows the no-track text,
                        // which is left in place.
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio
                                        .getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change, handled or not, redraws the list rows once an adapter
                // exists.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED"
                    .equals(act)) {
                if (radio.seekBar != null) {
                    // The position extra defaults to 0 when absent, and TimeFormatter turns it
                    // into the clock text.
                    int position = intent
                            .getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter
                            .format(position));
                } else {
                    // Without a seek bar, only the clock text is updated.
                    radio.setCurrentTime(TimeFormatter
                            .format(intent
                                    .getIntExtra(
                                            "com.mivorio.dev331365.app427688.extra.SEEK_POSITION",
                                            0)));
                }
            } else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(act)) {
                String trackTitle =
                        intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
                // A non-empty title is blanked when the service has stopped and the screen does
                // not already show the no-track text; a null or empty title becomes the no-track
                // text.
                if (trackTitle != null && trackTitle.length() != 0) {
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlayerState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                } else {
                    trackTitle = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(trackTitle);
            } else if (!"com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(act)
                    && "com.mivorio.dev331365.app427688.broadcast.ERROR".equals(act)) {
                // TRACK_CHANGED matches none of these branches, so only ERROR reaches here; a null
                // message leaves the title as it was.
                String error =
                        intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
