/*
 * Shows dialog 2 for an item without fetched metadata. It removes dialog 3, clears the info task
 * and the pending item, takes title and description from the item, blanks the remaining fields and
 * resets the scroll.
 */
package com.mivorio.dev331365.app427688;

final class TrackUpdateTask84096
implements Runnable {
    final Radio84096 activity;
    final AudioItem item;

      TrackUpdateTask84096(Radio84096 activityIn, AudioItem itemIn) {
          this.activity = activityIn;
          this.item = itemIn;
      }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        // showingTrackInfo is set before showDialog is called.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
