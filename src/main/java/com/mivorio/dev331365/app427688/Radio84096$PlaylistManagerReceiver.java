/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist while keeping the previous repeat and playlist modes, is synced to the audio
 * service and redisplayed; a failed load starts an expansion instead. Expansion results and
 * expansion errors hide the refresh spinner, and only a load result is saved back through the
 * manager.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84096$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio84096 activity;

	public Radio84096$PlaylistManagerReceiver(Radio84096 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		// Local flag, separate from the activity's pendingSync field; it records, before the
		// playlist is replaced, whether the service may be handed the new one.
		boolean pendingSync = false;

		String action = intent.getAction();
		if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the playlist to a bound service that plays no
			// playlist or this one
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist))) {
				pendingSync = true;
			}

			// Capture the outgoing playlist's modes so they can be copied onto the incoming one;
			// with no playlist the repeat mode defaults to OFF.
			RepeatMode activeRepeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
			PlaylistMode activePlaylistMode = activity.getPlaylistMode();

			// The manager hands its result through its static current playlist, not the intent; a
			// null result leaves the activity untouched.
			Playlist newPlaylist = Radio84096_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(activeRepeatMode);
				activity.playlist.setPlaylistMode(activePlaylistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());

				// Save the freshly loaded playlist
				activity.savePlaylist();

				// A service found earlier with no playlist or the old one is given the new
				// playlist even if syncServicePlaylist returned early.
				if (pendingSync) {
					if (activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}

				activity.refreshPlaybackUi();

				if (activity.audioService != null) {
					// refreshPlaybackUi does not start the ticker, so a service sitting paused on
					// this playlist gets it started here.
					if (activity.isPlayingPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							activity.startProgressTicker();
						}
					}
				}
			}

		} else if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A failed load falls back to expansion, whose result arrives here as
			// PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Only hand the playlist to a bound service that plays no
			// playlist or this one
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist))) {
				pendingSync = true;
			}

			// Same mode carry-over and sync as a load, but this branch calls no savePlaylist,
			// since expandPlaylist asks the manager to save after expanding.
			RepeatMode activeRepeatMode = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
			PlaylistMode activePlaylistMode = activity.getPlaylistMode();

			Playlist newPlaylist = Radio84096_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(activeRepeatMode);
				activity.playlist.setPlaylistMode(activePlaylistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());

				if (pendingSync) {
					if (activity.audioService != null) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}
			}

			// Runs even when no playlist came back, so an expansion broadcast always removes the
			// spinner.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Playlist was saved
		} else if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusText = intent
					.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING gets
				// a reaction.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
