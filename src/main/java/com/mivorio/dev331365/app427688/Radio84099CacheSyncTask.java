/*
 * Runs off the UI thread to bring each playlist item's cache entry in line with the network and,
 * when the audio service is bound, with what that service is playing. The list is redrawn
 * afterwards only if something changed. It reads the activity's playlist and service fields
 * directly. The service connections set and clear those fields, so either service can be null when
 * a run starts.
 */
package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio84099CacheSyncTask extends AsyncTask {
    Radio84099 radio;

    Radio84099CacheSyncTask(Radio84099 radio) {
        this.radio = radio;
    }

    // Brings the cache states of the playlist items in line with the connection and playback state
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean connected = NetworkUtil.isConnected();
            boolean onWifi = NetworkUtil.isWifi();
            if (radio.audioService != null) {
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the service holds another playlist, the empty item is compared against. The
                // samePlaylist test at the status step also keeps this playlist's items from being
                // marked current.
                AudioItem currentItem = samePlaylist ?
                        radio.audioService.getCurrentItem() :
                        AudioItem.empty();
                int size = radio.playlist.size();
                changed = false;
                // Cancellation is checked on every pass so a cancelled sync stops early. Its
                // partial flag is then ignored by onPostExecute.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    boolean isCurrent = item.equals(currentItem);
                    if (radio.audioCacheService.hasItem(key)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(key);
                        // An available entry is made unavailable when offline or when the activity
                        // says it is not cached. For example, connected but isCached false gives
                        // (!true || !false) = true, so setAvailable(key, false) runs.
                        if (cacheItem.isAvailable() && (!connected || !radio.isCached(key))) {
                            radio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                        DownloadStatus cacheState = cacheItem.getState();
                        // Downloads start only on Wi-Fi, only for queued entries, and never for
                        // local or non-cacheable items.
                        if (onWifi && cacheState == DownloadStatus.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLocal()) {
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((cacheState == DownloadStatus.PLAYING || cacheState == DownloadStatus.STREAMING) && (!samePlaylist || !isCurrent)) {
                            // A playing or streaming mark on anything but the service's current
                            // item of this playlist is reset to stopped.
                            radio.audioCacheService.setStatus(key, DownloadStatus.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs even when the item has no cache entry. Streaming wins over
                    // playing, and a player that is neither playing nor paused leaves the status
                    // as it is.
                    if (samePlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(key, DownloadStatus.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.setStatus(key, DownloadStatus.PLAYING);
                                changed = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(key, DownloadStatus.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // Without the audio service, only availability is corrected: no downloads start
                // and no status changes.
                int size = radio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.hasItem(key) && radio.audioCacheService.getItem(key).isAvailable()
                                && (!connected || !radio.isCached(key))) {
                            radio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        // The Boolean reaches onPostExecute, which runs on the UI thread.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled run, or one with no changes, leaves the list adapter untouched.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
