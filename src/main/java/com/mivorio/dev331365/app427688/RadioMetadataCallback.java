/*
 * Takes stream metadata for one playlist item, fills the radio screen's track-info fields from it
 * and from the item, and shows dialog 2. It first removes dialog 3 and clears trackInfoLoadTask,
 * so the load counts as finished before the info dialog opens.
 */
package com.mivorio.dev331365.app427688;

final class RadioMetadataCallback implements MetadataListener {
	final Radio84088 radio;
	final AudioItem item;
	
	RadioMetadataCallback(Radio84088 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoLoadTask = null;
		// When metadata is null or is the same instance as StreamMetadata.empty(), only the bare
		// title is used and the stats text is left empty.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// A non-empty song title goes after a blank line: title "News" with song "Song" gives
			// "News", separator, separator, "Song".
			if((metadata.getSongTitle().length()) > 0) {
				radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			StringBuilder shoutCast = new StringBuilder();
				// Builds five lines joined by the line separator: online or offline (a nonzero
				// status means online), current and unique listeners, peak, maximum and bitrate.
				shoutCast.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
				shoutCast.append(separator);
				shoutCast.append(radio.getString(R.string.metadata_current_listeners, new Object[] {
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
				}));
				shoutCast.append(separator);
				shoutCast.append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
					Integer.valueOf(metadata.getPeakListeners())
				}));
				shoutCast.append(separator);
				shoutCast.append(radio.getString(R.string.metadata_max_listeners, new Object[] {
					Integer.valueOf(metadata.getMaxListeners())
				}));
				shoutCast.append(separator);
				shoutCast.append(radio.getString(R.string.metadata_bitrate, new Object[] {
					Integer.valueOf(metadata.getBitrate())
				}));
			radio.trackInfoShoutcast = shoutCast.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every path here.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		// Every field is set before the dialog is shown, so the dialog reads the new values.
		radio.showDialog(2);
	}
}
