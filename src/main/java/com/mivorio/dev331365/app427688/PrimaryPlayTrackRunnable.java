/*
 * Opens the track-info dialog from the item alone. It removes dialog 3, clears the pending item
 * and task, fills the title and description from the item, blanks artist, album, year and stream
 * text, and shows dialog 2.
 */
package com.mivorio.dev331365.app427688;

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
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The offset resets to the top so the new dialog does not reuse the previous scroll
        // position.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio84089 radio;
    final AudioItem item;
}
