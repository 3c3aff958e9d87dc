/*
 * Makes the current-time view of Radio84092 blink by switching it between visible and invisible on
 * each run. refreshPending2 holds the phase between runs: true shows the view and then flips to
 * false, so the next run hides it.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio84092 radio;

    BlinkRunnable(Radio84092 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        // With no time view, nothing changes and the phase stays put.
        if (radio.currentTimeView != null) {
            if (radio.refreshPending2) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (radio.refreshPending2 == false) {
                radio.refreshPending2 = true;
            } else {
                radio.refreshPending2 = false;
            }
        }
    }
}
