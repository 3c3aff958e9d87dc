package com.mivorio.dev331365.app427688;

/**
 * The audio cache's index: an entry per track id (its URL) with status, progress and file.
 */
public interface AudioCacheStore {
    CacheItem getItem(String id);

    String getCacheDirPath();

    void setListener(AudioCacheListener listener);

    void setProgress(String id, int progress);

    void setProgressStatus(String id, int progress, DownloadStatus status);

    void setStatus(String id, DownloadStatus status);

    void setFilePath(String id, String path);

    void setAvailable(String id, boolean value);

    boolean hasItem(String id);

    boolean isDownloaded(String id);

    DownloadStatus getStatus(String id);

    String getFilePath(String id);

    String getFileName(String id);

    String allocateFilePath(String id);
}
