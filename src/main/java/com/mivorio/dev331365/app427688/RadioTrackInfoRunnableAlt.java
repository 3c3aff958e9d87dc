/*
 * Shows dialog 2 with only the item's title and description, and artist, album, year and stats
 * left blank, after removing dialog 3 and clearing trackInfoLoadTask and the pending item.
 */
package com.mivorio.dev331365.app427688;

final class RadioTrackInfoRunnableAlt implements Runnable {
	final Radio84088 radio;
	final AudioItem item;
	
	RadioTrackInfoRunnableAlt(Radio84088 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoLoadTask = null;
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
