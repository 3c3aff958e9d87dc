/*
 * Closes dialog 3 and tells the user, in a long toast, that the track's info could not be fetched.
 */
package com.mivorio.dev331365.app427688;

import android.widget.Toast;

final class Radio84103UnableToGetInfoRunnable implements Runnable {
    final Radio84103 radio;

    Radio84103UnableToGetInfoRunnable(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
