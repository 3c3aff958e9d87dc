/*
 * Reacts to the playlist manager's broadcasts for Radio84088. A loaded or expanded playlist is
 * taken from Radio84088_PlaylistManager's static loaded-playlist slot. It replaces the activity's
 * playlist, keeps the repeat mode and play order already in use, is attached to the audio service
 * and is shown in the list. A failed load starts an expansion instead, and expansion results or
 * errors hide the refresh spinner.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84088$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio84088 activity;

    public Radio84088$PlaylistManagerReceiver(Radio84088 podcastActivity) {
        super();
        activity = podcastActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the activity's playlist is replaced, because it compares the
            // service's list with the old one. The service gets the new list here only if it has
            // none or was playing the old list.
            final boolean replaceServicePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            // Repeat mode and play order are read from the current list before it is swapped out.
            // getPlayOrder falls back to the service's mode or SEQUENTIAL. Both are then set on
            // the loaded list, so a reload keeps them.
            RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playOrder = activity.getPlayOrder();
            Playlist thisPlaylist = Radio84088_PlaylistManager.getLoadedPlaylist();
            // A null slot leaves the activity's playlist, the list view and the service exactly as
            // they were.
            if (thisPlaylist != null) {
                activity.playlist = thisPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);
                // attachPlaylist copies the service's current track index and player state into
                // the new list when the service is playing a matching list.
                Radio84088.attachPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                // Saving goes through the manager's slot as well: savePlaylist stores this
                // playlist there before it sends the save request.
                activity.savePlaylist();

                if (replaceServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.refreshPlaybackUi();

                // refreshPlaybackUi updates the buttons and time but does not start blinking, so a
                // paused player is re-marked here.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startBlinking();
                }
            }
        } else if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A failed load falls back to expandPlaylist, which sends a new expand request and
            // shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // This follows the same steps as a loaded playlist, without saving or refreshing
            // playback here. expandPlaylist's request already carries a save-after-expanding flag.
            // The spinner is hidden even when the slot held no playlist.
            final boolean replaceServicePlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
            PlaylistMode playOrder = activity.getPlayOrder();
            Playlist thisPlaylist = Radio84088_PlaylistManager.getLoadedPlaylist();
            if (thisPlaylist != null) {
                activity.playlist = thisPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playOrder);
                Radio84088.attachPlaylist(activity, activity.playlist);
                activity.updateListView(activity.getListView());
                if (replaceServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // Enum valueOf throws for a status name that PlaylistStatus lacks. Only
                // ERROR_EXPANDING has an effect: it hides the spinner that expandPlaylist showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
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
