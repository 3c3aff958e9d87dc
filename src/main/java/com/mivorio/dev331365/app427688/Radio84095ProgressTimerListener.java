package com.mivorio.dev331365.app427688;

import android.view.View;

/**
 * Each run applies the current blinkOn state and then flips it, so repeated runs flash
 * timeCurrent. Without the view nothing happens.
 */
final class Radio84095ProgressTimerListener implements Runnable {
    final Radio84095 radio;

    Radio84095ProgressTimerListener(Radio84095 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        if (radio.timeCurrent != null) {
            if (radio.ready) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            if (radio.ready == false) {
                radio.ready = true;
            } else {
                radio.ready = false;
            }
        }
    }
}
