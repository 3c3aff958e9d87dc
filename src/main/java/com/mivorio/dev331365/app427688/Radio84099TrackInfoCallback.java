package com.mivorio.dev331365.app427688;

/**
 * Fills the track-info fields from a TrackInfo2 lookup and opens dialog 2.
 */
final class Radio84099TrackInfoCallback implements TrackInfoListener {
    final Radio84099 radio;
    final AudioItem item;

    Radio84099TrackInfoCallback(Radio84099 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo2 trackInfo) {
        radio.removeDialog(3);
        Radio84099.hideTrackInfoProgress(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, showing only the title and genre.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast block is cleared because this path carries no stream metadata.
        radio.trackInfoShoutcast = "";
        radio.trackInfoGenre = item.getGenre();
        Radio84099.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        Radio84099.refreshTrackInfoState(radio);
        radio.showDialog(2);
    }
}
