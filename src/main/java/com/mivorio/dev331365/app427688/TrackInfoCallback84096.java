/*
 * Receives loaded track info for an item. It removes dialog 3, clears the activity's info task,
 * fills the track info fields and then shows dialog 2.
 */
package com.mivorio.dev331365.app427688;

final class TrackInfoCallback84096
implements TrackInfoListener {
    final Radio84096 activity;
    final AudioItem item;

      TrackInfoCallback84096(Radio84096 activityIn, AudioItem itemIn) {
          this.activity = activityIn;
          this.item = itemIn;
      }

    @Override
    public final void onMetadataLoaded(TrackInfo2 info) {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with artist, album and year left blank.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast text is always blank here, while the description comes from the item and the
        // scroll resets to the top.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
