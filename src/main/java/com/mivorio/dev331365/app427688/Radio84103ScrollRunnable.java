/*
 * Scrolls a ScrollView to the vertical offset kept in the screen's trackInfoScrollY field, with
 * the horizontal offset fixed at zero.
 */
package com.mivorio.dev331365.app427688;

import android.widget.ScrollView;

final class Radio84103ScrollRunnable implements Runnable {
    final Radio84103 radio;
    final ScrollView view;

    Radio84103ScrollRunnable(Radio84103 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
