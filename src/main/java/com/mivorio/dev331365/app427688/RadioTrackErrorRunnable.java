/*
 * Removes Radio84091's loading dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev331365.app427688;

import android.widget.Toast;

final class RadioTrackErrorRunnable implements Runnable {
    final Radio84091 radio;
    
    /*package*/ RadioTrackErrorRunnable(Radio84091 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        // 3 is the loading dialog
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
