/*
 * When cancelled, stops any running trackInfoTask with interruption allowed. It then drops the
 * pending track item and the task reference and removes dialog 3. If no task is set, cancelling
 * has no effect.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class ProgressDialogCancelListener84098
implements DialogInterface.OnCancelListener {
    final Radio84098 activity;

      ProgressDialogCancelListener84098(Radio84098 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void onCancel(DialogInterface trackInfoDialog) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.pendingTrackItem = null;
            this.activity.trackInfoTask = null;
            this.activity.removeDialog(3);
        }
    }
}
