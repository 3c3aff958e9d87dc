/*
 * Clears Radio84092's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnClickListener {
    final Radio84092 radio;
    
    /*package*/ DialogDismissListener2(Radio84092 radio2) {
        radio = radio2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
