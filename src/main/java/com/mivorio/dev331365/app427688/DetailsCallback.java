/*
 * Receives the loaded metadata for one AudioItem, fills Radio84092's track-info fields from it and
 * the item, then replaces the loading dialog 3 with the info dialog 2. The loader and pending item
 * are cleared so a new lookup can start.
 */
package com.mivorio.dev331365.app427688;

final class DetailsCallback implements TrackInfoListener {
    final Radio84092 radio;
    final AudioItem item;

    DetailsCallback(Radio84092 radio2, AudioItem audioItem) {
        radio = radio2;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo2 result) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank and only the
        // item's title and description shown.
        if (result != null) {
            radio.trackInfoArtist = result.getArtist();
            radio.trackInfoAlbum = result.getAlbum();
            radio.trackInfoYear = result.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingTrackItem = null;
        radio.showDialog(2);
    }
}
