/*
 * When the track-load dialog is cancelled, stops Radio84091's pending track-info task, forgets the
 * item it was loading and removes dialog 3.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Radio84091 radio;
    
    /*package*/ CancelTrackLoadListener(Radio84091 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel with no task in flight does nothing, including a repeat cancel after this
        // method has already cleared it.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
