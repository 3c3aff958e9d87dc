/*
 * Fills Radio84095's info fields from the stream metadata received for one AudioItem, then removes
 * the loading dialog 3 and opens dialog 2. With no usable metadata only the item title is shown.
 * Otherwise the song title is added and the station details are formatted into infoShoutcast, one
 * per line.
 */
package com.mivorio.dev331365.app427688;

final class MetadataCallback2 implements MetadataListener {

    final Radio84095 radio;
    final AudioItem item;

    MetadataCallback2(Radio84095 radio2, AudioItem audioItem) {
        radio = radio2;
        item = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        // The check against StreamMetadata.empty() is by identity, so only null or that shared
        // instance gives the title-only result.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.infoTitle = item.getTitle();
            radio.infoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");
            // Song titles are set off by two line separators, leaving one blank line under the
            // item title; an empty song title is not added.
            if (metadata.getSongTitle().length() > 0) {
                radio.infoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                radio.infoTitle = item.getTitle();
            }
            StringBuilder s = new StringBuilder();
            // A zero status reads as offline, any other value as online.
            if (metadata.getStatus() != 0) {
                s.append(radio.getString(R.string.metadata_status_online));
                s.append(newLine);
            } else {
                s.append(radio.getString(R.string.metadata_status_offline));
                s.append(newLine);
            }

            // The current and unique counts fill the first resource together; peak, max and
            // bitrate each fill their own, with no separator after bitrate.
            s.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            s.append(newLine);

            s.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            s.append(newLine);

            s.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            s.append(newLine);

            s.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.infoShoutcast = s.toString();
        }

        // Artist, album and year are always reset to empty here, since this path never sets them.
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoDescription = item.getDescription();
        // scrollY restarts at zero so the new dialog opens at its top.
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingItem = null;
        radio.showDialog(2);
    }
}
