/*
 * Scrolls the given ScrollView to Radio84092's trackInfoScrollY with x at 0; the offset is read at
 * run time, not when built.
 */
package com.mivorio.dev331365.app427688;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable2 implements Runnable {
    final Radio84092 radio;
    final ScrollView view;
    
    /*package*/ ScrollToOffsetRunnable2(Radio84092 radio2, ScrollView v) {
        radio = radio2;
        view = v;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
