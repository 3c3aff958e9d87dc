/*
 * Opens Radio84092's track-info dialog for one item using only its own title and description.
 * Artist, album, year and stream details are left blank, and the loading dialog and pending lookup
 * are cleared first.
 */
package com.mivorio.dev331365.app427688;

final class PlayNowRunnable implements Runnable {
    final Radio84092 radio;
    final AudioItem item;

    PlayNowRunnable(Radio84092 radio2, AudioItem audioItem) {
        radio = radio2;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.gettingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The offset is reset because ScrollToOffsetRunnable2 scrolls the info view to
        // trackInfoScrollY.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
