/*
 * Clears the Radio84103 screen's track-info flag when any button of its dialog is clicked,
 * whatever the button.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84103DialogClickListener implements android.content.DialogInterface.OnClickListener {
    final Radio84103 radio;

    Radio84103DialogClickListener(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
