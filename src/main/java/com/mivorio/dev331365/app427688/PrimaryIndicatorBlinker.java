/*
 * Flips the visibility of radio's current-time view on each run, using debugFlag as the phase.
 * True shows the view, false hides it, and the flag is then inverted for the next call.
 */
package com.mivorio.dev331365.app427688;

import android.view.View;

final class PrimaryIndicatorBlinker
    implements Runnable
{

    PrimaryIndicatorBlinker(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void run()
    {
        // With no view, nothing happens and the flag is not flipped either.
        if (radio.timeCurrentView != null)
        {
            // INVISIBLE keeps the layout space.
            if (radio.debugFlag)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // run does not repost itself, so continued blinking depends on whoever schedules it.
            Radio84089 radio84089 = radio;
            boolean flag;
            if (!radio.debugFlag)
                flag = true;
            else
                flag = false;
            radio84089.debugFlag = flag;
        }
    }

    final Radio84089 radio;
}
