/*
 * Handles loaded track metadata for an item by filling radio's track-info fields and opening
 * dialog 2. It first removes dialog 3 and clears the pending item. The title and description come
 * from the item, and artist, album and year from the metadata.
 */
package com.mivorio.dev331365.app427688;

final class PrimarySongInfoListener
    implements TrackInfoListener
{

    PrimarySongInfoListener(Radio84089 radio84089, AudioItem audioitem)
    {
        radio = radio84089;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo2 trackinfo2)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackinfo2 != null)
        {
            radio.trackInfoArtist = trackinfo2.getArtist();
            radio.trackInfoAlbum = trackinfo2.getAlbum();
            radio.trackInfoYear = trackinfo2.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The stream block is blanked so text from an earlier stream dialog does not carry over.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The task is cleared before the dialog opens, so a later cancel of dialog 3 finds nothing
        // to cancel.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final Radio84089 radio;
    final AudioItem item;
}
