/*
 * Background task that walks the activity's playlist and adjusts the cache service's entry for
 * each item. It clears availability, starts queued downloads when offline keeping is on, stops
 * stale playing or streaming states and marks the current item as playing, streaming or paused. It
 * returns whether any entry changed, and onPostExecute then refreshes the list adapter on the UI
 * thread. The activity field has to be assigned before execute, because the constructor leaves it
 * null.
 */
package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheRefreshTask84096
extends AsyncTask<Object, Object, Boolean> {
    /**
     * Assigned by the caller after construction; each step dereferences it without a null check.
     */
    Radio84096 activity;

    RadioCacheRefreshTask84096() {
    }

    // Brings the cache entry states of the playlist items in line with the current playback.
    @Override
    protected final Boolean doInBackground(Object ... args) {
        boolean hasChanges = false;
        String key;
        boolean flag;
        boolean deleteUnused;
        boolean keepOffline;
        // Without both a playlist and a cache service no entry is touched and the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            deleteUnused = AppSettings.shouldDeleteUnused();
            keepOffline = AppSettings.shouldKeepOffline();
            if (this.activity.audioService != null) {
                // flag is true only when the playback service holds a playlist that matches this
                // one. When it is false, the current-item marking below never runs.
                flag = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem = flag ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int ii = 0;
                int sz = this.activity.playlist.size();
                // isCancelled is checked before each item, so a cancelled task stops partway and
                // reports the changes made so far.
                while (ii < sz && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(ii);
                    if (item != null) {
                        key = item.getUri();
                        boolean isCurrent = item.equals(currentItem);
                        if (this.activity.audioCacheService.hasItem(key)) {
                            CacheItem ci = this.activity.audioCacheService.getItem(key);
                            // An available entry becomes unavailable unless deleteUnused is on and
                            // the activity reports the file cached. For example, with deleteUnused
                            // off every available entry is cleared.
                            if (ci.isAvailable() && !(deleteUnused && this.activity.isFileCached(key))) {
                                this.activity.audioCacheService.setAvailable(key, false);
                                hasChanges = true;
                            }
                            DownloadStatus nextStatus = ci.getState();
                            // A queued entry is passed to download only with keepOffline on and an
                            // item that is cacheable and not local. This does not set hasChanges.
                            if (keepOffline && nextStatus == DownloadStatus.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLocal()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((nextStatus == DownloadStatus.PLAYING || nextStatus == DownloadStatus.STREAMING) && (!flag || !isCurrent)) {
                                // Playing or streaming left on an entry that is not the current
                                // item of the matching playlist is reset to STOPPED.
                                this.activity.audioCacheService.setStatus(key, DownloadStatus.STOPPED);
                                hasChanges = true;
                            }
                        }
                        // The current item becomes STREAMING or PLAYING while playing, or PAUSED
                        // when paused; any other state leaves it as set above. This step does not
                        // check hasItem first.
                        if (flag && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, DownloadStatus.STREAMING);
                                    hasChanges = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, DownloadStatus.PLAYING);
                                    hasChanges = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, DownloadStatus.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                    ++ii;
                }
            } else {
                // Without a playback service only availability is cleared, using the same
                // deleteUnused rule.
                int ii = 0;
                int sz = this.activity.playlist.size();
                while (ii < sz && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(ii);
                    if (item != null) {
                        key = item.getUri();
                        if (this.activity.audioCacheService.hasItem(key) && this.activity.audioCacheService.getItem(key).isAvailable() && !(deleteUnused && this.activity.isFileCached(key))) {
                            this.activity.audioCacheService.setAvailable(key, false);
                            hasChanges = true;
                        }
                    }
                    ++ii;
                }
            }
        } else if (this.activity.playlist != null) {
            AudioCacheService service = this.activity.audioCacheService;
        }
        return new Boolean(hasChanges);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean res) {
        // After cancellation, or when no entry changed, the list is not refreshed. A list adapter
        // that is not a BaseAdapter would throw ClassCastException here.
        if (!this.isCancelled() && res.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
