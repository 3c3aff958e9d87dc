/*
 * Handles the playlist manager service's broadcasts for the list screen. A loaded or expanded
 * playlist replaces the screen's list but keeps the screen's current repeat and shuffle modes. It
 * is then handed to the audio service and redrawn, and a loaded list is also saved and the
 * playback display refreshed. A not-loaded result starts an expansion, whose answer comes back
 * through this same receiver. An expansion, or an expansion error, hides the refresh spinner.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84095$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio84095 radio;
	
	public Radio84095$PlaylistManagerReceiver(Radio84095 paramRadio) {
		this.radio = paramRadio;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the swap: true when the service has no playlist or its playlist
			// matches the old screen list, so the service should follow the new one. It stays
			// false when there is no service, which keeps the service calls below from running on
			// null.
			boolean syncingLists = false;
			
			if (radio.audioService != null)
				syncingLists = radio.audioService.getPlaylist() != null ? radio.audioService.getPlaylist().matches(radio.playlist) : true;

			// Read from the old list before it is replaced and reapplied below, so the freshly
			// loaded list keeps the user's current settings.
			RepeatMode repeatMode = radio.playlist != null ? radio.playlist.getRepeatMode() : RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			
			Playlist tempPlaylist = Radio84095_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				radio.playlist = tempPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
				radio.savePlaylist();
				if (syncingLists) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.refreshPlayback();
				// A paused service gets the same pauseProgress call that a Paused state broadcast
				// makes.
				if ((radio.audioService != null) && radio.isPlayingPlaylist()
						&& (radio.audioService.getState() == PlayerState.Paused))
					radio.pauseProgress();
			}
		} else if ("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Loading found nothing usable, so the list is rebuilt from the resource arrays
			// through the manager.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncingLists = false;
			
			if (radio.audioService != null)
				syncingLists = radio.audioService.getPlaylist() != null ? radio.audioService.getPlaylist().matches(radio.playlist) : true;

			RepeatMode repeatMode = radio.playlist != null ? radio.playlist.getRepeatMode() : RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			
			Playlist tempPlaylist = Radio84095_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				radio.playlist = tempPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				// Nothing is saved here; expandPlaylist already asked the manager to save after
				// expanding.
				radio.syncServicePlaylist(radio.playlist);
				radio.updateList(radio.getListView());
					if (syncingLists) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist stops
			// in either case.
			radio.hideRefreshing();
		} else if ("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if the status names no PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
