package com.mivorio.dev331365.app427688;

/**
 * Shows only the item's own title and genre in dialog 2.
 */
final class PrimaryPlayTrackRunnable
    implements Runnable
{

    PrimaryPlayTrackRunnable(Radio84089 radio84089, AudioItem audioitem)
    {
        radio = radio84089;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio84089.clearTrackInfo(radio);
        // Unlike the listeners, the state refresh here runs before the fields are filled.
        Radio84089.refreshTrackInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoGenre = item.getGenre();
        Radio84089.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio84089 radio;
    final AudioItem item;
}
