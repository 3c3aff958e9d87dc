/*
 * Resets the activity's showingTrackInfo flag on any dialog button click, whatever the value of
 * the which argument.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class OkDialogListener84098
implements DialogInterface.OnClickListener {
    final Radio84098 activity;

      OkDialogListener84098(Radio84098 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void onClick(DialogInterface trackInfoDialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
