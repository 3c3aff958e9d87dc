/*
 * Background pass that brings the cache service's per-track records in line with the playlist and
 * the playback state, then refreshes the list if anything changed. doInBackground walks the
 * playlist in order. It marks cached entries unavailable, starts queued downloads and sets the
 * current track's status, raising a flag on each change. onPostExecute notifies the adapter only
 * when that flag is true. radio has to be assigned before execute, because doInBackground reads it
 * at once.
 */
package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTaskAlt extends AsyncTask {
	Radio84088 radio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean updateNeeded = false;
	
		if(radio.playlist == null || radio.audioCacheService == null) {
			// nothing to sync without a playlist and the cache service
		} else {
			boolean b_isConnected = NetworkUtil.isConnected();
			boolean b_allowDataCache = NetworkUtil.isCachingAllowed();
			AudioItem a_currentSong;
			boolean b_pl_this;

			if(radio.audioService != null) {
				// When the service plays another playlist, the current song is AudioItem.empty(),
				// and the b_pl_this guards below keep the current-track branch from running.
				b_pl_this = radio.playlist.matches(radio.audioService.getPlaylist());
				a_currentSong = b_pl_this ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int playlistCount = radio.playlist.size();
				int index = 0;
				// isCancelled is checked before each item, so a cancel stops the walk between
				// items; changes already made stay made.
				while(index < playlistCount && !isCancelled()) {
					AudioItem item = radio.playlist.getItem(index);
					if(item != null) {
						String songId = item.getUri();
						boolean songMatch = item.equals(a_currentSong);
						if(radio.audioCacheService.hasItem(songId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(songId);
							// An available entry is flipped to unavailable when there is no
							// connection or isCached is false for its URI; offline, every
							// available entry is flipped.
							if(cacheItem.isAvailable() && (!b_isConnected || !radio.isCached(songId))) {
								radio.audioCacheService.setAvailable(songId, false);
								updateNeeded = true;
							}
							DownloadStatus cacheState = cacheItem.getState();
							// A queued entry is downloaded only when caching is allowed, the item
							// is cacheable and its type is not local. Otherwise an entry still
							// PLAYING or STREAMING is stopped unless it is the current track of
							// this playlist.
							if(b_allowDataCache && cacheState == DownloadStatus.QUEUED) {
								if(item.isCacheable()) {
									if(!item.getType().isLocal()) {
										radio.audioCacheService.download(item.getUri(), false, false);
									}
								}
							} else if((cacheState == DownloadStatus.PLAYING || cacheState == DownloadStatus.STREAMING) && (!b_pl_this || !songMatch)) {
								radio.audioCacheService.setStatus(songId, DownloadStatus.STOPPED);
								updateNeeded = true;
							}
						}
						// Runs even when the cache has no record for the song. The current track
						// gets STREAMING, PLAYING or PAUSED, and a service doing none of these
						// leaves its status unchanged.
						if(b_pl_this && songMatch) {
							if(radio.audioService.isPlaying()) {
								if(radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(songId, DownloadStatus.STREAMING);
									updateNeeded = true;
								} else {
									radio.audioCacheService.setStatus(songId, DownloadStatus.PLAYING);
									updateNeeded = true;
								}
							} else if(radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(songId, DownloadStatus.PAUSED);
								updateNeeded = true;
							}
						}
					}
					++index;
				}
			} else {
				// Without the playback service, only the availability check runs.
				int playlistCount = radio.playlist.size();
				int index = 0;
				while(index < playlistCount && !isCancelled()) {
					AudioItem item = radio.playlist.getItem(index);
					if(item != null) {
						String songId = item.getUri();
						if(radio.audioCacheService.hasItem(songId) && radio.audioCacheService.getItem(songId).isAvailable() && (!b_isConnected || !radio.isCached(songId))) {
							radio.audioCacheService.setAvailable(songId, false);
							updateNeeded = true;
						}
					}
					++index;
				}
			}
		}
		
		return new Boolean(updateNeeded);
	}
	
	@Override
	protected final void onPostExecute(Object o) {
		Boolean result = (Boolean)o;
		// A cancelled task leaves the list as it is, even if records changed in the background.
		if(!isCancelled()) {
			boolean changed;
			if(result.booleanValue()) {
				changed = true;
			} else {
				changed = false;
			}

			if(changed) {
				// The adapter is cast to BaseAdapter; a null adapter is skipped.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected final void onCancelled() {}
}
