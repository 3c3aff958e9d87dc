/*
 * Clears showingTrackInfo on any click of the dialog it is attached to; the button index is
 * ignored.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84095TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio84095 radio;
    
    /*package*/ Radio84095TrackInfoOkListener(Radio84095 radio2) {
        radio = radio2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
