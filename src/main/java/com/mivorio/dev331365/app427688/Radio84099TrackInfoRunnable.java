package com.mivorio.dev331365.app427688;

/**
 * Opens dialog 2 with only the item's title and genre. Every other field is cleared so nothing
 * from an earlier item remains.
 */
final class Radio84099TrackInfoRunnable implements Runnable {
    final Radio84099 radio;
    final AudioItem item;

    Radio84099TrackInfoRunnable(Radio84099 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio84099.hideTrackInfoProgress(radio);
        Radio84099.refreshTrackInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoGenre = item.getGenre();
        Radio84099.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
