/*
 * Handles the playlist manager service's broadcasts for the Radio84086 screen. The manager hands a
 * finished list over through the static Radio84086_PlaylistManager.getLoadedPlaylist(); on a
 * loaded or expanded result the receiver makes it the activity's playlist, carries over the old
 * repeat and playlist modes, passes it to the audio service and rebuilds the list adapter. A
 * failed load starts an expansion, and an expanded result or an expansion error ends the refresh
 * spinner.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84086$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio84086 activity;

    public Radio84086$PlaylistManagerReceiver(Radio84086 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service plays from the list that is about to be replaced
            boolean serviceUsingPlaylist = true;

            // Must be worked out before activity.playlist is replaced, because matches() compares
            // against the old list. It stays true when the service has no playlist yet, and turns
            // false with no service or with a service on an unrelated list.
            if (this.activity.audioService == null
            ||  (this.activity.audioService.getPlaylist() != null
                 && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                serviceUsingPlaylist = false;
            }

            // Both modes come from the old list before the swap so the user's choice survives a
            // reload; with no old list, repeat falls back to OFF and getPlaylistMode() to the
            // service's mode or SEQUENTIAL.
            RepeatMode repeatMode = this.activity.playlist != null ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio84086_PlaylistManager.getLoadedPlaylist();

            // A null result leaves the current playlist and the screen untouched.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playMode);

                // Link the activity's list with the service's list
                this.activity.syncServicePlaylist(this.activity.playlist);

                // updateListAdapter also restores the saved scroll position and may start track 0
                // when needsPlaylistSync is set.
                this.activity.updateListAdapter(this.activity.getListView());

                // Update the playlist status and, if this playlist is being played, update the service's playlist

                this.activity.savePlaylist();

                // audioService cannot be null here, because serviceUsingPlaylist is false whenever
                // it is.
                if (serviceUsingPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }

                this.activity.updateNowPlayingUi();

                // After the swap, a paused service on this list restarts the progress timer, as
                // the Paused state broadcast does, so the paused display carries over to the new
                // list.
                if (this.activity.audioService != null && this.activity.isServiceUsingPlaylist()
                &&  this.activity.audioService.getState() == PlayerState.Paused) {
                    if (this.activity.progressTimer != null) {
                        this.activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Begin expanding the playlist
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Whether the service plays from the list that is about to be replaced
            boolean serviceUsingPlaylist = true;

            // Same adoption steps as the loaded case, except that the list is not saved and the
            // now-playing display is not refreshed; the expand request already asks the manager to
            // save after expanding.
            if (this.activity.audioService == null
            ||  (this.activity.audioService.getPlaylist() != null
                 && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
                serviceUsingPlaylist = false;
            }

            RepeatMode repeatMode = this.activity.playlist != null ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playMode = this.activity.getPlaylistMode();
            Playlist newPlaylist = Radio84086_PlaylistManager.getLoadedPlaylist();

            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playMode);

                // Link the activity's list with the service's list
                this.activity.syncServicePlaylist(this.activity.playlist);

                this.activity.updateListAdapter(this.activity.getListView());

                if (serviceUsingPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
            }

            // Hidden even when no list was handed over, so a null result still ends the refresh.
            this.activity.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.ERROR".equals(action)) {
            // STATUS carries a PlaylistStatus constant name; only ERROR_EXPANDING changes the
            // screen, by clearing the spinner that expandPlaylist() started.
            String playlistStatus = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");

            if (playlistStatus != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);

                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
