/*
 * Each run flips the current time view between visible and invisible, so repeated posting makes it
 * blink. hasPendingLoad serves here only as the blink phase.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class Radio84099VisibilityToggler implements Runnable {
    final Radio84099 radio;

    Radio84099VisibilityToggler(Radio84099 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without the view, the phase is not flipped either.
        if (radio.currentTimeView != null) {
            if (radio.hasPendingLoad) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.hasPendingLoad = !radio.hasPendingLoad;
        }
    }
}
