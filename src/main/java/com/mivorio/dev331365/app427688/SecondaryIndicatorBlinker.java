package com.mivorio.dev331365.app427688;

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
        // Shows or hides the time view by seekingFlag, then flips it, so repeated runs blink.
        if (radio.currentTimeView != null)
        {
            // 0 is VISIBLE; 4 is INVISIBLE, which keeps the layout space.
            if (radio.seekingFlag)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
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
