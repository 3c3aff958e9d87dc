package com.mivorio.dev331365.app427688;

/**
 * State of a track in the audio cache, from queued download to playing.
 */
public enum DownloadStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    STOPPED,
    STREAMING,
    PLAYING,
    PAUSED
}
