package com.mivorio.dev331365.app427688;

/**
 * Shows only the item's own title and genre in dialog 2.
 */
final class SecondaryPlayTrackRunnable
    implements Runnable
{

    SecondaryPlayTrackRunnable(Radio84091 radio84091, AudioItem audioitem)
    {
        radio = radio84091;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio84091.clearTrackInfo(radio);
        // Here the state refresh runs before the fields are set, unlike in the listeners.
        Radio84091.refreshTrackInfoState(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoGenre = item.getGenre();
        Radio84091.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio84091 radio;
    final AudioItem item;
}
