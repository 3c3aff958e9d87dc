/*
 * Receives a track's tags, closes dialog 3 and clears the finished task, then fills the screen's
 * track-info fields from the item and the tags before opening dialog 2 to show them.
 */
package com.mivorio.dev331365.app427688;

final class Radio84103TrackInfoCallback implements TrackInfoListener {
    final Radio84103 radio;
    final AudioItem item;

    Radio84103TrackInfoCallback(Radio84103 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo2 trackInfo) {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty rather than null, so the dialog still
        // opens with title and description.
        if (trackInfo != null) {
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
        // The new dialog starts scrolled to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingInfoItem = null;
        radio.showDialog(2);
    }
}
