/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable. The info fields and
 * flags are left unchanged.
 */
package com.mivorio.dev331365.app427688;

import android.widget.Toast;

final class Radio84095TrackInfoErrorRunnable implements Runnable {
    final Radio84095 radio;
    
    /*package*/ Radio84095TrackInfoErrorRunnable(Radio84095 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
