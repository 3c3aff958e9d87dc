/*
 * Receives a stream station's statistics, closes dialog 3 and clears the finished task, then
 * builds the title and statistics text shown in dialog 2. With statistics, the title gains the
 * current song and the text lists status, listeners and bitrate. Without them, only the item's
 * title and description are shown.
 */
package com.mivorio.dev331365.app427688;

final class Radio84103MetadataCallback implements MetadataListener {
    final Radio84103 radio;
    final AudioItem item;

    Radio84103MetadataCallback(Radio84103 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.infoTask = null;
        // The check against the shared empty() instance is by identity, so both a null and the
        // empty result fall through to the plain title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Station A" with song "Song B" gives "Station A", two line
            // separators, then "Song B"; an empty song title keeps just "Station A".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle()
                        + lineSeparator
                        + lineSeparator
                        + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A nonzero status reads as online and zero as offline. The four lines after it fill
            // the listener and bitrate string resources, each joined by the platform line
            // separator.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline))
                    + lineSeparator
                    + radio.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))
                    + lineSeparator
                    + radio.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))
                    + lineSeparator
                    + radio.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))
                    + lineSeparator
                    + radio.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()));
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Tags are never read for a stream here, so artist, album and year are always empty.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingInfoItem = null;
        radio.showDialog(2);
    }
}
