/*
 * Reacts to the playlist manager's broadcasts. A loaded or expanded playlist replaces the screen's
 * playlist and is handed to the audio service; a failed load starts an expansion instead; an
 * expansion error hides the refresh spinner. Both replace paths keep the repeat and shuffle modes
 * of the previous playlist. They also try to keep the service on the same track by finding its
 * current item in the new list, first by item and then by URI. Only the load path saves the
 * playlist and restarts the position timer while paused.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84098$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio84098 activity;

	public Radio84098$PlaylistManagerReceiver(Radio84098 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the playlist is replaced, so it tells whether the service had no
			// playlist or was playing the old one.
			boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Read from the old playlist before it is swapped out; with no old playlist, repeat
			// falls back to OFF.
			RepeatMode repeat = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio84098_PlaylistManager.getCurrentPlaylist();
			// The manager passes its result through its static current playlist; when that is null
			// the broadcast changes nothing.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				// The current repeat and playlist modes are kept on every load.
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);

				Playlist localPlaylist = activity.playlist;
				// Hand the loaded playlist to the service, keeping the track it is on.
				setPlaylistFromManager: {
					if (activity.audioService != null && localPlaylist != null) {
						Playlist servicePlaylist = activity.audioService.getPlaylist();
						if (servicePlaylist != null) {
							if (!servicePlaylist.equals(activity.playlist)) {
								if (!servicePlaylist.matches(localPlaylist)) {
									// The service is playing an unrelated playlist, so the block
									// is left without handing this one over.
									break setPlaylistFromManager;
								}
								// The service playlist's index is trusted only while it still
								// points at the service's current item. Otherwise that item is
								// looked up in the new list: for example, an item at index 3 in
								// the old list that now sits at index 5 gives position 5.
								int position = servicePlaylist.getCurrentIndex();
								if (position == -1 || !AudioItem.areEqual(servicePlaylist.getItem(position),
										activity.audioService.getCurrentItem())) {
									AudioItem audioItem = activity.audioService.getCurrentItem();
									if (audioItem != null) {
										position = localPlaylist.indexOf(audioItem);
										if (position == -1) position = localPlaylist.indexOfUri(audioItem.getUri());
									} else {
										// With no current item the position becomes -1, which
										// isValidIndex rejects, so the new list keeps its own
										// index.
										position = -1;
									}
								}
								if (localPlaylist.isValidIndex(position)) {
									localPlaylist.setCurrentIndex(position);
								}
							}
							// Copies the service's player state so that the rows show whether the
							// track is playing.
							localPlaylist.setPlayerState(activity.audioService.getState());
						}
						activity.audioService.setPlaylist(localPlaylist);
						activity.audioService.updatePlaylist();

					}
				}
				// The adapter is given the new playlist before the save request, which publishes
				// the same object as the manager's current playlist.
				activity.updateListAdapter(activity.getListView());
				activity.savePlaylist();

				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				activity.refreshPlaybackUi();

				if (activity.audioService != null) {
					// Restarts the position timer, as a Paused state broadcast would, because a
					// paused service sends no new state when the list reloads.
					if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						if (activity.positionTimer != null) {
							activity.positionTimer.start();
						}
					}
				}
			}
		} else if ("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so it is built again from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same hand-over as for a load, except that it does not save here, because the expand
			// request already asks the manager to save, and it does not touch the timer.
			boolean syncService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeat = activity.playlist != null ? activity.playlist.getRepeatMode() : RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio84098_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);

				Playlist localPlaylist = activity.playlist;
				// Hand the expanded playlist to the service, keeping the track it is on.
				setPlaylistFromManager: {
					if (activity.audioService != null && localPlaylist != null) {
						Playlist servicePlaylist = activity.audioService.getPlaylist();
						if (servicePlaylist != null) {
							if (!servicePlaylist.equals(activity.playlist)) {
								if (!servicePlaylist.matches(localPlaylist)) {
									break setPlaylistFromManager;
								}
								int position = servicePlaylist.getCurrentIndex();
								if (position == -1 || !AudioItem.areEqual(servicePlaylist.getItem(position),
										activity.audioService.getCurrentItem())) {
									AudioItem audioItem = activity.audioService.getCurrentItem();
									if (audioItem != null) {
										position = localPlaylist.indexOf(audioItem);
										if (position == -1) position = localPlaylist.indexOfUri(audioItem.getUri());
									} else {
										position = -1;
									}
								}
								if (localPlaylist.isValidIndex(position)) {
									localPlaylist.setCurrentIndex(position);
								}
							}
							localPlaylist.setPlayerState(activity.audioService.getState());
						}
						activity.audioService.setPlaylist(localPlaylist);
						activity.audioService.updatePlaylist();

					}
				}
				activity.updateListAdapter(activity.getListView());
				
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshSpinner();
		} else if ("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev331365.app427688.Radio84098.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
			// A status that is present must be an exact PlaylistStatus name, or valueOf throws.
			PlaylistStatus status = statusString != null ? PlaylistStatus.valueOf(statusString) : null;
			if (status != null) {
				switch(status) {
				// Only expansion errors change the screen; other statuses are ignored.
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}
	}
}
