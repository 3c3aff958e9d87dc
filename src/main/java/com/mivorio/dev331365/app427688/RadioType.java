package com.mivorio.dev331365.app427688;

/**
 * Kind of a track, as named in a screen's track_types array.
 */
public enum RadioType {
    /** A file shipped in the app's assets. */
    ASSET,
    /** A remote file that can be cached. */
    FILE,
    /** A live stream. */
    STREAM,
    /** A remote station playlist (.pls, .m3u) that expands into its streams. */
    PLAYLIST;

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isLocal() {
        return this == ASSET;
    }
}
