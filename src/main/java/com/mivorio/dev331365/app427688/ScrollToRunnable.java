/*
 * Scrolls the given ScrollView to x 0 and radio's saved trackInfoScrollY. As a Runnable it can be
 * posted to run later.
 */
package com.mivorio.dev331365.app427688;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{

    ScrollToRunnable(Radio84089 radio84089, ScrollView scrollview)
    {
        radio = radio84089;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final ScrollView scrollView;
    final Radio84089 radio;
}
