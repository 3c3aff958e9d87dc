package com.mivorio.dev331365.app427688;

/**
 * One track's entry in the audio cache.
 */
public final class CacheItem {
    DownloadStatus status = DownloadStatus.NONE;
    boolean available;
    int progress;
    String filePath = "";

    /** An entry for a track the cache does not hold. */
    static CacheItem empty() {
        return new CacheItem();
    }

    /** Whether the track's file is in the cache. */
    boolean isAvailable() {
        return available;
    }

    DownloadStatus getState() {
        return status;
    }
}
