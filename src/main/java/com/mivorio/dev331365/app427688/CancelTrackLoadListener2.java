/*
 * When the track-load dialog is cancelled, cancels Radio84092's trackInfoLoader, drops the pending
 * item and removes the loading dialog.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class CancelTrackLoadListener2 implements DialogInterface.OnCancelListener {
    final Radio84092 radio;
    
    /*package*/ CancelTrackLoadListener2(Radio84092 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader in flight the cancel is ignored, so a second cancel cannot remove the
        // dialog twice.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.gettingTrackItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }
}
