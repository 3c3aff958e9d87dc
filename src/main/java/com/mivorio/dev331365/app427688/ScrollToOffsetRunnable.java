/*
 * Scrolls the given ScrollView to Radio84091's trackInfoScrollY with x at 0, reading the offset
 * when run rather than when built.
 */
package com.mivorio.dev331365.app427688;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Radio84091 radio;
    final ScrollView view;
    
    /*package*/ ScrollToOffsetRunnable(Radio84091 radio2, ScrollView v) {
        radio = radio2;
        view = v;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
