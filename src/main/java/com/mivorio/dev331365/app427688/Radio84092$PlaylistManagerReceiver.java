/*
 * Reacts to the playlist manager's broadcasts for the radio screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED, it takes the manager's static current playlist and carries over the old
 * playlist's repeat and shuffle modes. It then hands the playlist to the audio service and the
 * list, and makes it the service's playlist when the service had none or a matching one. Loading
 * also saves the playlist and refreshes the now-playing display; expanding hides the refresh
 * spinner. PLAYLIST_NOT_LOADED starts an expansion, and an expansion error hides the spinner.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for broadcasts from playlist manager service.
 */
public class Radio84092$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The screen whose playlist and views this receiver replaces and redraws.
     */
    final Radio84092 activity;

    public Radio84092$PlaylistManagerReceiver(Radio84092 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean playerWasPlaying = false;
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This must be computed before activity.playlist is replaced because it compares the
            // service's playlist against the old one. It does not check play state: it is true
            // when the service has no playlist, or has one matching the old one.
            playerWasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
            // migrate state data from old to new playlist
            RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio84092_PlaylistManager.getCurrentPlaylist();
            // With no playlist from the manager, the screen keeps its old playlist and list.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.savePlaylist();
                if (playerWasPlaying) {
                    // audioService is known to be non-null here because playerWasPlaying requires
                    // it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateNowPlaying();
                // restore paused display state
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the playlist is built again from the resource
            // arrays; expandPlaylist also shows the refresh spinner.
            activity.expandPlaylist();           
        }
        else if ("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same migration as in the loaded case, but the expanded playlist is not saved here
            // and now-playing is not refreshed.
            playerWasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
            // migrate state data from old to new playlist
            RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio84092_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (playerWasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even if the manager had no playlist to hand over.
            activity.hideRefreshProgress();                 
        }
        else if ("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do after saving
        }
        else if ("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only an expansion failure changes the screen; other errors are ignored.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();                 
                    break;
                    default:
                    break;
                }
            }
        }
    }

}
