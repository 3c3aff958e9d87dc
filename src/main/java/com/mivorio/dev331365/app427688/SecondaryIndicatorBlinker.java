/*
 * Flips the visibility of radio's currentTimeView on each run, using seekingFlag as the phase.
 * True shows the view, false hides it, and the flag is then inverted for the next call.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class SecondaryIndicatorBlinker
    implements Runnable
{

    SecondaryIndicatorBlinker(Radio84091 radio84091)
    {
        radio = radio84091;
    }

    @Override
    public final void run()
    {
        // With no view, nothing happens and seekingFlag is not flipped either.
        if (radio.currentTimeView != null)
        {
            // INVISIBLE keeps the layout space.
            if (radio.seekingFlag)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // run does not repost itself, so continued blinking depends on whoever schedules it.
            Radio84091 radio84091 = radio;
            boolean flag;
            if (!radio.seekingFlag)
                flag = true;
            else
                flag = false;
            radio84091.seekingFlag = flag;
        }
    }

    final Radio84091 radio;
}
