package com.mivorio.dev331365.app427688;

final class ProgressUpdateTask84096
implements Runnable {
    final Radio84096 activity;

      ProgressUpdateTask84096(Radio84096 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int current = this.activity.audioService.getCurrentPosition();
                // -1 means no position. The bar is still set to -1, and the label shows "0:00".
                if (current != -1) {
                    this.activity.seekBar.setProgress(current);
                    this.activity.setTimeText(TimeFormatter.format(current));
                } else {
                    this.activity.seekBar.setProgress(current);
                    this.activity.setTimeText("0:00");
                }
                // progressUpdater is posted again one second later only while playing, so updates
                // stop once playback pauses or stops.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, only the time label is updated, and the next run is posted
                // on currentTimeView.
                int current = this.activity.audioService.getCurrentPosition();
                if (current != -1) {
                    this.activity.setTimeText(TimeFormatter.format(current));
                } else {
                    this.activity.setTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.currentTimeView.postDelayed(this.activity.progressUpdater, 1000);
                }
            }
        }
    }
}
