package com.mivorio.dev331365.app427688;

/**
 * Told when a cached track's status changes.
 */
public interface AudioCacheListener {
    void onStatusChanged(String id, DownloadStatus status);
}
