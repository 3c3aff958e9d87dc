/*
 * When dialog 3 is cancelled while a track info task exists, it calls the task's cancel(true),
 * clears the pending item and the task, and removes the dialog. Without a task it does nothing.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84095GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio84095 radio;
    
    /*package*/ Radio84095GettingTrackInfoCancelListener(Radio84095 radio2) {
        radio = radio2;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.gettingItem = null;
            radio.trackInfoTask = null;
            radio.removeDialog(3);
        }
    }
}
