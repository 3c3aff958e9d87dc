/*
 * Fills Radio84096's track-info fields from a stream's metadata, then shows dialog 2 after
 * removing dialog 3 and clearing infoTask.
 */
package com.mivorio.dev331365.app427688;

final class MetadataCallback84096
implements MetadataListener {
    final Radio84096 activity;
    final AudioItem item;

      MetadataCallback84096(Radio84096 activityIn, AudioItem itemIn) {
          this.activity = activityIn;
          this.item = itemIn;
      }

    @Override
    public final void onMetadataReceived(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        // Null or the empty sentinel leaves only the item's title, with no listener text.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String streamTitle;
            String crlf = System.getProperty("line.separator");
            // With title "Radio X" and song "Song A", the result is "Radio X", a blank line, then
            // "Song A".
            if (streamMetadata.getSongTitle().length() > 0) {
                streamTitle = this.item.getTitle() + crlf + crlf + streamMetadata.getSongTitle();
            } else {
                streamTitle = this.item.getTitle();
            }
            this.activity.trackInfoTitle = streamTitle;
            // Any non-zero status counts as online; zero counts as offline.
            String status = streamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            String current = this.activity.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners());
            String peak = this.activity.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners());
            String max = this.activity.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners());
            String bitrate = this.activity.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
            // Joins the five lines (status, current, peak, max, bitrate) with the platform line
            // separator.
            this.activity.trackInfoShoutcast = status + crlf + current + crlf + peak + crlf + max + crlf + bitrate;
        } else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        // The artist, album and year always end up empty, the description comes from the item, and
        // the scroll goes back to the top.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
