/*
 * Fills the radio screen's track-info fields from a loaded TrackInfo2 and from the item, then
 * shows dialog 2, after removing dialog 3 and clearing trackInfoLoadTask.
 */
package com.mivorio.dev331365.app427688;

final class RadioMetadataCallbackAlt implements TrackInfoListener {
	final Radio84088 radio;
	final AudioItem item;
	
	RadioMetadataCallbackAlt(Radio84088 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo2 trackInfo) {
		radio.removeDialog(3);
		radio.trackInfoLoadTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null trackInfo blanks artist, album and year instead of failing; the title and
		// description always come from the item.
		if(trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {	
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
	}
}
