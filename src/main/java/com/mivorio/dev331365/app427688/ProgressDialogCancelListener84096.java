/*
 * On cancel, stops the activity's info task if one exists, allowing interruption. It then clears
 * the pending track item and the task reference and removes dialog 3. With no task it does
 * nothing.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class ProgressDialogCancelListener84096
implements DialogInterface.OnCancelListener {
    final Radio84096 activity;

      ProgressDialogCancelListener84096(Radio84096 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void onCancel(DialogInterface trackInfoDialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.pendingTrackItem = null;
            this.activity.infoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
