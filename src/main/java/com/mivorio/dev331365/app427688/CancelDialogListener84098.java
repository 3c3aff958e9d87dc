/*
 * On dialog cancel, resets the activity's showingTrackInfo flag to false so the track info no
 * longer counts as shown.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class CancelDialogListener84098
implements DialogInterface.OnCancelListener {
    final Radio84098 activity;

      CancelDialogListener84098(Radio84098 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void onCancel(DialogInterface trackInfoDialog) {
        this.activity.showingTrackInfo = false;
    }
}
