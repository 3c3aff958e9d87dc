/*
 * Removes dialog 3 from radio, then shows the unable_to_get_track_info string as a long toast. As
 * a Runnable it can be posted to run on the activity's thread.
 */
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
        // Dialog 3 goes first.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio84089 radio;
}
