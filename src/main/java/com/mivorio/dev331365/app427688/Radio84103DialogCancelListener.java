/*
 * Clears the Radio84103 screen's track-info flag when its dialog is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84103DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Radio84103 radio;

    Radio84103DialogCancelListener(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
