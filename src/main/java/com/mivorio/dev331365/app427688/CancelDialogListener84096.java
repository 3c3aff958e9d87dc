/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the track info is
 * no longer marked as shown.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class CancelDialogListener84096
implements DialogInterface.OnCancelListener {
    final Radio84096 activity;

      CancelDialogListener84096(Radio84096 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void onCancel(DialogInterface trackInfoDialog) {
        this.activity.showingTrackInfo = false;
    }
}
