/*
 * Clears Radio84091's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Radio84091 radio;
    
    /*package*/ DialogDismissListener(Radio84091 radio2) {
        radio = radio2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
