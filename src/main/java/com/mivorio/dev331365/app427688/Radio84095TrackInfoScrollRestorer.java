package com.mivorio.dev331365.app427688;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset scrollY; the horizontal position is always reset to
 * 0.
 */
final class Radio84095TrackInfoScrollRestorer implements Runnable {
    final Radio84095 radio;
    final ScrollView view;
    
    /*package*/ Radio84095TrackInfoScrollRestorer(Radio84095 radio2, ScrollView v) {
        radio = radio2;
        view = v;
    }
    
    @Override
    public final void run() {
        view.scrollTo(0, radio.scrollY);
    }
}
