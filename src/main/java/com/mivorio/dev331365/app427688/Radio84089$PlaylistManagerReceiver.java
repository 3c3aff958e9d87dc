/*
 * Reacts to the playlist manager's broadcasts for the list screen. A loaded or expanded playlist
 * is taken from the manager's shared current-playlist slot, given the repeat and playlist modes
 * the screen already had, synced with the audio service and shown. A load also saves it and
 * refreshes the now-playing line, while an expand hides the refresh spinner. A failed load starts
 * an expand, and an expand error hides the spinner too.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84089$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio84089 activity;
    
    public Radio84089$PlaylistManagerReceiver(final Radio84089 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // b is true when the service has no playlist or holds one matching the screen's; only
            // then is the new playlist pushed to the service, so a different playlist it is
            // playing is left alone. With no service, b stays false.
            boolean b = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                    b = false;
                }
                else {
                    b = true;
                }
            }
            // The modes are read before the playlist field is replaced; the loaded object would
            // otherwise lose the repeat and shuffle choices the user had.
            final RepeatMode repeatMode = this.activity.playlist != null ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist loaded = Radio84089_PlaylistManager.getCurrentPlaylist();
            // The loaded playlist gets the old repeat and playlist modes. applyPlaylist
            // copies the service's state into it, then it is shown and saved back.
            if (loaded != null) {
                (this.activity.playlist = loaded).setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.applyPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.savePlaylist();
                if (b) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.updateNowPlaying();
                // Restarts the progress timer for a service that is paused on this playlist, as
                // the service receiver's Paused case does, since putting a new playlist in place
                // sends no state broadcast.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused && this.activity.progressTimer != null) {
                    this.activity.progressTimer.start();
                }
            }
        }
        else if ("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt from resources; the result comes
            // back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same sync rule as the load branch. The expanded playlist is not saved here because
            // expandPlaylist asks the manager to save after expanding.
            boolean b2 = false;
            if (this.activity.audioService != null) {
                if (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                    b2 = false;
                }
                else {
                    b2 = true;
                }
            }
            final RepeatMode repeatMode2 = this.activity.playlist != null ? this.activity.playlist.getRepeatMode() : RepeatMode.OFF;
            final PlaylistMode playlistMode2 = this.activity.getPlaylistMode();
            final Playlist expanded = Radio84089_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                (this.activity.playlist = expanded).setRepeatMode(repeatMode2);
                this.activity.playlist.setPlaylistMode(playlistMode2);
                this.activity.applyPlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (b2) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
            }
            // Runs even when the manager returned no playlist, so the spinner never stays up after
            // an expand.
            this.activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
        else if ("com.mivorio.dev331365.app427688.Radio84089.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws if the status string names no PlaylistStatus constant.
                final PlaylistStatus valueOf = PlaylistStatus.valueOf(stringExtra);
                switch (valueOf) {
                    // Only an expand error clears the spinner; every other status leaves the
                    // screen as it is.
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
