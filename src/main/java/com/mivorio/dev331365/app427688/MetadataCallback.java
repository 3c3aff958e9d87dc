/*
 * Turns the stream metadata received for one AudioItem into Radio84092's track-info fields, then
 * swaps the loading dialog 3 for the info dialog. Missing metadata gives just the item's title.
 * Otherwise the song title is added below the title, and a summary of several lines is built from
 * string resources with status, listener counts and bitrate.
 */
package com.mivorio.dev331365.app427688;

final class MetadataCallback implements MetadataListener {

    final Radio84092 radio;
    final AudioItem item;

    MetadataCallback(Radio84092 radio2, AudioItem audioItem) {
        radio = radio2;
        item = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        // StreamMetadata.empty() is compared by reference, so only that exact instance or null
        // takes this short path.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // Parts are joined with the platform line separator; the title becomes e.g. "Station",
            // two separators, then "Song", leaving a blank line between them.
            String newLine = System.getProperty("line.separator");
            // An empty song title keeps the plain item title, so no blank lines are left dangling.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            StringBuilder s = new StringBuilder();
            // Any non-zero status counts as online.
            if (metadata.getStatus() != 0) {
                s.append(radio.getString(R.string.metadata_status_online));
                s.append(newLine);
            } else {
                s.append(radio.getString(R.string.metadata_status_offline));
                s.append(newLine);
            }

            // The current-listeners resource takes two arguments in order, current then unique;
            // the lines that follow take one each, and the bitrate line ends without a separator.
            s.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            s.append(newLine);

            s.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            s.append(newLine);

            s.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            s.append(newLine);

            s.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = s.toString();
        }

        // Artist, album and year are blanked on both paths, so values left by an earlier file
        // lookup in DetailsCallback do not show in this dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingTrackItem = null;
        // 2 is the track info dialog
        radio.showDialog(2);
    }
}
