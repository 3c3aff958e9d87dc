/*
 * Blinks the current-time view. Each run shows the view or hides it according to showingProgress
 * and then flips the flag, so repeated runs alternate visible and invisible.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class Radio84103ProgressTimerListener implements Runnable {
    final Radio84103 radio;

    Radio84103ProgressTimerListener(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // While the view is absent, nothing changes, not even the flag.
        if (radio.currentTimeView != null) {
            if (radio.showingProgress) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.showingProgress = !radio.showingProgress;
        }
    }
}
