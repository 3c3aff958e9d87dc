/*
 * When the track-info progress dialog is cancelled, this cancels the running lookup task, clears
 * the task and the pending item, and removes dialog 3.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    CancelTaskListener(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // The null check makes a second cancel do nothing once the task is gone.
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

    final Radio84089 radio;
}
