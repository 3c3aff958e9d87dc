/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, just as the OK listener
 * does on a click.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84095TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio84095 radio;
    
    /*package*/ Radio84095TrackInfoCancelListener(Radio84095 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
