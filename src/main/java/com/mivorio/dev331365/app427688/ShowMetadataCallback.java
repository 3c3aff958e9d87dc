/*
 * Fills the activity's track-info fields from stream metadata for one audio item, then shows
 * dialog 2. Before that it removes dialog 3 and clears the pending task.
 */
package com.mivorio.dev331365.app427688;

final class ShowMetadataCallback implements MetadataListener {
	final Radio84086 radio;
	final AudioItem item;
	ShowMetadataCallback(Radio84086 a, AudioItem ai) {
		radio = a;
		item = ai;
	}
	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
	    radio.removeDialog(3);

	    radio.trackInfoTask = null;

	    // Null, or the very StreamMetadata.empty() instance (compared by reference), gives just
	    // the item title and no stream details.
	    if (metadata == null || metadata == StreamMetadata.empty()) {
	    	radio.trackInfoTitle = item.getTitle();
	    	radio.trackInfoShoutcast = "";
	    }
	    else {
	    	String abc = System.getProperty("line.separator");
	    	// For example, title "Jazz" with song "Blue" becomes "Jazz", two line breaks, then
	    	// "Blue".
	    	if (metadata.getSongTitle().length() > 0) {
	    		radio.trackInfoTitle = item.getTitle() + abc + abc + metadata.getSongTitle();
	    	}
	    	else {
	    		radio.trackInfoTitle = item.getTitle();
	    	}

	    	// Status 0 reads as offline and any other value as online; each detail goes on its own
	    	// line.
	    	radio.trackInfoShoutcast = 
	    			(metadata.getStatus() != 0 ?
	    					radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + abc +
	    			radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + abc +			
	    			radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + abc +
	    			radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + abc  +
	    			radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
	    }
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoDescription = item.getDescription();

	    radio.trackInfoScrollY = 0;
	    radio.showingTrackInfo = true;
	    radio.pendingTrackInfoItem = null;
	    radio.showDialog(2);

	}
}
