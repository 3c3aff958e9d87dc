package com.mivorio.dev331365.app427688;

/**
 * Opens dialog 2 with only the item's title and genre. Artist, album, year and stream text are
 * blanked so no earlier values remain.
 */
final class TrackUpdateTask84098
implements Runnable {
    final Radio84098 activity;
    final AudioItem item;

      TrackUpdateTask84098(Radio84098 activityIn, AudioItem itemIn) {
          this.activity = activityIn;
          this.item = itemIn;
      }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Radio84098.access$4200(this.activity);
        Radio84098.access$5000(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoGenre = this.item.getGenre();
        Radio84098.access$4600(this.activity);
        // Set before showDialog. The OK and cancel listeners reset it.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
