/*
 * Clears Radio84092's showingTrackInfo flag when the dialog it is attached to is cancelled rather
 * than clicked.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class LoadingCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio84092 radio;
    
    /*package*/ LoadingCancelListener2(Radio84092 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
