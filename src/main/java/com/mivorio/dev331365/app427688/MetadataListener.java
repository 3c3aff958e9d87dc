package com.mivorio.dev331365.app427688;

/**
 * Receives the statistics of a live stream's station.
 */
public interface MetadataListener {
    void onMetadataReceived(StreamMetadata metadata);
}
