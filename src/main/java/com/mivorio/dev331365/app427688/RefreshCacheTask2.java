/*
 * Runs in the background over Radio84092's playlist and reconciles each item's cache entry with
 * the delete and offline settings and with what the playback service is doing. It reports through
 * its result whether anything changed, and on true the list adapter refreshes its rows. The radio
 * field has to be assigned by the caller before the task runs.
 */
package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheTask2 extends AsyncTask<Object, Object, Object> {
    /**
     * Set by the caller; a null value fails at once in doInBackground.
     */
    Radio84092 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean wifiOnly = AppSettings.shouldDeleteUnused();
            boolean autoDownload = AppSettings.shouldKeepOffline();
            if (radio.audioService != null) {
                // matches decides whether the service is on this playlist; if not, the placeholder
                // AudioItem.empty() is used, and the currentPlaying checks keep any entry from
                // counting as current.
                boolean currentPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem item;
                if (currentPlaying) {
                    item = radio.audioService.getCurrentItem();
                } else {
                    item = AudioItem.empty();
                }
                int items = radio.playlist.size();
                int j = 0;
                // The walk stops early between items once the task is cancelled.
                while (j < items && !isCancelled()) {
                    AudioItem audioItem = radio.playlist.getItem(j);
                    if (audioItem != null) {
                        String audioItemId = audioItem.getUri();
                        boolean equal = audioItem.equals(item);
                        if (radio.audioCacheService.hasItem(audioItemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(audioItemId);
                            // Availability is cleared when wifiOnly is off, or when it is on and
                            // isDownloaded reports the item missing.
                            if (cacheItem.isAvailable() && (wifiOnly == false || !radio.isDownloaded(audioItemId))) {
                                radio.audioCacheService.setAvailable(audioItemId, false);
                                changed = true;
                            }
                            DownloadStatus cacheState = cacheItem.getState();
                            // Auto download fetches QUEUED entries only if cacheable and not
                            // local; these calls leave changed untouched.
                            if (autoDownload && cacheState == DownloadStatus.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getType().isLocal()) {
                                    radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if ((cacheState == DownloadStatus.PLAYING || cacheState == DownloadStatus.STREAMING) && (currentPlaying == false || !equal)) {
                                radio.audioCacheService.setStatus(audioItemId, DownloadStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item the status follows the service: streaming, playing
                        // or paused, in that order of checks.
                        if (currentPlaying && equal) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(audioItemId, DownloadStatus.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(audioItemId, DownloadStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(audioItemId, DownloadStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    j++;
                }
            } else {
                // With no playback service bound, only availability is adjusted.
                int items = radio.playlist.size();
                int j = 0;
                while (j < items && !isCancelled()) {
                    AudioItem audioItem = radio.playlist.getItem(j);
                    if(audioItem != null) {
                        String audioItemId = audioItem.getUri();
                        if (radio.audioCacheService.hasItem(audioItemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(audioItemId);
                            if (cacheItem.isAvailable() && (wifiOnly == false || !radio.isDownloaded(audioItemId))) {
                                radio.audioCacheService.setAvailable(audioItemId, false);
                                changed = true;
                            }
                        }
                    }
                    j++;
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean boolResult = (Boolean) result;
        // Cancelled tasks never redraw, even if entries were already changed.
        if (isCancelled() == false) {
            if (boolResult) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
