package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The activity field must be set before execute(), because doInBackground dereferences it without
 * a check.
 */
final class RadioCacheRefreshTask84098
extends AsyncTask<Object, Object, Boolean> {
    Radio84098 activity;

    RadioCacheRefreshTask84098() {
    }

    // Brings the cache entry states of the playlist items in line with the current playback.
    @Override
    protected final Boolean doInBackground(Object ... args) {
        // This is the result. onPostExecute refreshes the list only when some entry changed.
        boolean hasChanges = false;
        String key;
        boolean flag;
        boolean deleteUnused;
        boolean keepOffline;
        // Without a playlist or a cache service, nothing changes and false is returned.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            deleteUnused = AppSettings.shouldDeleteUnused();
            keepOffline = AppSettings.shouldKeepOffline();
            if (this.activity.audioService != null) {
                // Playback states are written only when the service plays this same playlist.
                // Otherwise the current item is AudioItem.empty(), and the flag && isCurrent
                // branch is never taken.
                flag = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = flag ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int ii = 0;
                int sz = this.activity.playlist.getItemCount();
                // isCancelled() is checked per item, so a cancel stops the loop between items. sz
                // is read once, so items added meanwhile are not visited.
                while (ii < sz && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(ii);
                    if (item != null) {
                        key = item.getId();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.audioCacheService.contains(key)) {
                            CacheItem ci = this.activity.audioCacheService.getItem(key);
                            if (ci.isCached() && !(deleteUnused && Radio84098.access$3100(this.activity, key))) {
                                this.activity.audioCacheService.setCached(key, false);
                                hasChanges = true;
                            }
                            CacheState nextStatus = ci.getState();
                            // With keepOffline on, QUEUED entries are handled here and never reset
                            // to STOPPED. A download starts only if the item is downloadable and
                            // its download is not complete.
                            if (keepOffline && nextStatus == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getDownload().isComplete()) {
                                    this.activity.audioCacheService.download(item.getId(), false, false);
                                }
                            } else if ((nextStatus == CacheState.PLAYING || nextStatus == CacheState.STREAMING) && (!flag || !isCurrent)) {
                                this.activity.audioCacheService.setState(key, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        }
                        // The current item's state is set even without a cache entry. A service
                        // that is neither playing nor paused leaves it unchanged.
                        if (flag && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setState(key, CacheState.STREAMING);
                                    hasChanges = true;
                                } else {
                                    this.activity.audioCacheService.setState(key, CacheState.PLAYING);
                                    hasChanges = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setState(key, CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                    ++ii;
                }
            } else {
                // Without a playback service, only the cached flag is updated and states stay as
                // they are.
                int ii = 0;
                int sz = this.activity.playlist.getItemCount();
                while (ii < sz && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(ii);
                    if (item != null) {
                        key = item.getId();
                        if (this.activity.audioCacheService.contains(key) && this.activity.audioCacheService.getItem(key).isCached() && !(deleteUnused && Radio84098.access$3100(this.activity, key))) {
                            this.activity.audioCacheService.setCached(key, false);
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
        // A cancelled task or an unchanged result skips the refresh. The adapter may be null.
        if (!this.isCancelled() && res.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
