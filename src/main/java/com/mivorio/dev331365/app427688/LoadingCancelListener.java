/*
 * Clears Radio84091's showingTrackInfo flag when the dialog it is attached to is cancelled rather
 * than clicked.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio84091 radio;
    
    /*package*/ LoadingCancelListener(Radio84091 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
