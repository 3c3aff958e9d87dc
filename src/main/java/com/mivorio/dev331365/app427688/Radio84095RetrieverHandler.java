/*
 * Receives loaded track info for item. It closes dialog 3, clears the task and pending item, fills
 * the info fields from item and the result, then opens dialog 2 scrolled to the top.
 */
package com.mivorio.dev331365.app427688;

final class Radio84095RetrieverHandler implements TrackInfoListener {
    final Radio84095 radio;
    final AudioItem item;

    Radio84095RetrieverHandler(Radio84095 radio2, AudioItem audioItem) {
        radio = radio2;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo2 result) {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.infoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (result != null) {
            radio.infoArtist = result.getArtist();
            radio.infoAlbum = result.getAlbum();
            radio.infoYear = result.getYear();
        } else {
            radio.infoArtist = "";
            radio.infoAlbum = "";
            radio.infoYear = "";
        }
        // The shoutcast field is always emptied here.
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.scrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingItem = null;
        radio.showDialog(2);
    }
}
