/*
 * Opens dialog 2 for an item without any tag lookup: closes dialog 3, clears the pending task and
 * item, and fills only the title and description from the item, leaving the other fields empty.
 */
package com.mivorio.dev331365.app427688;

final class Radio84103TrackInfoRunnable implements Runnable {
    final Radio84103 radio;
    final AudioItem item;

    Radio84103TrackInfoRunnable(Radio84103 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingInfoItem = null;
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
