/*
 * Drops dialog 3 and shows a long-duration toast reporting that track info is unavailable.
 * trackInfoTask and pendingTrackItem are not cleared.
 */
package com.mivorio.dev331365.app427688;

import android.widget.Toast;

final class TrackInfoErrorToast84098
implements Runnable {
    final Radio84098 activity;

      TrackInfoErrorToast84098(Radio84098 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void run() {
        // Dialog 3 is removed before the toast.
        this.activity.removeDialog(3);
        Toast toast = Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
