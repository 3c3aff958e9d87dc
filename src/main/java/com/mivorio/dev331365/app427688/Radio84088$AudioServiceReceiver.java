/*
 * Updates the player controls of Radio84088 from the audio service's broadcasts, and only while
 * the service holds the activity's own playlist. Each intent is routed by its action. State
 * changes switch the play and pause buttons, start or stop the blinking elapsed time, rewind the
 * seek bar and then redraw the list rows. Position changes move the seek bar and the elapsed text,
 * while now-playing text and error messages set the track title. It reads and writes the
 * activity's package-visible fields directly, so it depends on the activity passed to its
 * constructor.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the player controls of {@link Radio84088} from the broadcasts of the audio service
 * while it plays the activity's playlist.
 */
public class Radio84088$AudioServiceReceiver extends BroadcastReceiver {

    final Radio84088 activity;

    /**
     * Keeps the activity for later updates; onStart in Radio84088 builds one receiver per start
     * and unregisters it in onStop.
     */
    public Radio84088$AudioServiceReceiver(Radio84088 podcastActivity) {
        super();
        activity = podcastActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // When the service plays some other playlist, or no service or playlist is set, every
        // broadcast is dropped and the controls stay as they were.
        boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
        if (isPlayingThisPlaylist == true) {
            if ("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED".equals(action)) {

                String state = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.STATE");
                intent.getIntExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 0);

                // Enum valueOf throws if the state extra is missing or is not a PlayerState name,
                // so every state broadcast must carry that extra.
                switch (PlayerState.valueOf(state)) {
                    // Preparing shows the pause button at once, because a track is about to play,
                    // and rewinds the seek bar and elapsed text to 0:00 for the new track.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setElapsedText("0:00");
                        break;
                    }
                    // The title is cleared only when it does not already show the no-track string,
                    // so that placeholder survives a stop.
                    case Stopped: {
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();
                        if (activity.statusTrackText != null
                                && activity.statusTrackText.equals(activity.getString(R.string.no_track)) == false) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;
                    }
                    // Paused is the one state that starts the blinking timer. Preparing, Stopped
                    // and Playing all stop it.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        activity.startBlinking();
                        break;
                    }
                    default:
                        break;
                }

                // The rows are redrawn after every handled or unhandled state, so the list can
                // reflect the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar may not have been looked up yet, but the elapsed text is updated in
                // both branches from the same position extra, which defaults to 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setElapsedText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev331365.app427688.extra.SEEK_POSITION", 0);
                    activity.setElapsedText(TimeFormatter.format(position));
                }

            } else if ("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string. Otherwise, while the
                // service is stopped, the new text is replaced by an empty title unless the title
                // currently reads the no-track string.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusTrackText != null
                        && activity.statusTrackText.equals(activity.getString(R.string.no_track)) == false) {
                    // Keep the title cleared while playback is stopped
                    nowPlaying = "";
                }

                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev331365.app427688.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
