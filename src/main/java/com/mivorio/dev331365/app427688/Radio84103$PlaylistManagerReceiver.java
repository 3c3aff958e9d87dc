/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist, keeps the previous repeat and playlist modes, goes to the service and
 * refreshes the list. A failed load starts an expansion instead. An expansion error hides the
 * refresh spinner.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84103$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio84103 radio;

    public Radio84103$PlaylistManagerReceiver(Radio84103 audioActivity) {
        super();
        this.radio = audioActivity;
    }

    @Override
    public void onReceive(Context cxt, Intent intent) {
        String action = intent.getAction();
        boolean startPlayback = false;
        if ("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Whether the service should take the new playlist is decided against the old
            // playlist, before it is replaced below.
            if (radio.audioService != null) {
                // No playlist assigned to the service yet, or it is this one.
                if ((radio.audioService.getPlaylist() == null)
                        || (radio.audioService.getPlaylist().matches(radio.playlist))) {
                    startPlayback = true;
                }
            }
            // The modes are read before the playlist field is overwritten, so a reload keeps the
            // user's choices; repeat is OFF when there was no playlist.
            RepeatMode repeatMode = radio.playlist != null ? radio.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio84103_PlaylistManager
                    .getCurrentPlaylist();
            // If the manager has no current playlist, nothing changes.
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.applyPlaylistToService(radio.playlist);
                radio.updateListView(radio.getListView());
                // Only a load saves the playlist again and refreshes the playback controls; an
                // expansion does neither.
                radio.savePlaylist();
                if (startPlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                radio.updatePlaybackUi();
                if (radio.audioService != null) {
                    // A paused service playing this playlist gets the progress timer started
                    // again.
                    if (radio.isPlayingThisPlaylist()) {
                        if (radio.audioService.getState() == PlayerState.Paused) {
                            radio.startProgressTimer();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A playlist that could not be loaded is rebuilt by expanding the resource arrays.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (radio.audioService != null) {
                // No playlist assigned to the service yet, or it is this one.
                if ((radio.audioService.getPlaylist() == null)
                        || (radio.audioService.getPlaylist().matches(radio.playlist))) {
                    startPlayback = true;
                }
            }
            RepeatMode repeatMode = radio.playlist != null ? radio.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio84103_PlaylistManager
                    .getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.applyPlaylistToService(radio.playlist);
                radio.updateListView(radio.getListView());
                if (startPlayback) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String s = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
            if (s != null) {
                // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
                // an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(s);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
