package com.mivorio.dev331365.app427688;

import android.widget.Toast;

final class ShowTrackErrorRunnable
    implements Runnable
{

    ShowTrackErrorRunnable(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // Dialog 3 goes first; duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }

    final Radio84089 radio;
}
