package com.mivorio.dev331365.app427688;

/**
 * Receives the tags read from a track.
 */
public interface TrackInfoListener {
    void onMetadataLoaded(TrackInfo2 info);
}
