/*
 * Opens dialog 2 for item without fetched info. It closes dialog 3, clears the task and pending
 * item, and takes the title and description from item. The other fields are emptied and the scroll
 * resets to the top.
 */
package com.mivorio.dev331365.app427688;

final class Radio84095ShowTrackInfoRunnable implements Runnable {
    final Radio84095 radio;
    final AudioItem item;

    Radio84095ShowTrackInfoRunnable(Radio84095 radio2, AudioItem audioItem) {
        radio = radio2;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.gettingItem = null;
        radio.infoTitle = item.getTitle();
        radio.infoArtist = "";
        radio.infoAlbum = "";
        radio.infoYear = "";
        radio.infoShoutcast = "";
        radio.infoDescription = item.getDescription();
        radio.scrollY = 0;
        // The flag stays set until the OK or cancel listener clears it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
