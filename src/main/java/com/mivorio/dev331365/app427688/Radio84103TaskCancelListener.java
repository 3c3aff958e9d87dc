/*
 * When the dialog is cancelled, stops the screen's running info task, forgets the pending item and
 * task, and removes dialog 3.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84103TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Radio84103 radio;

    Radio84103TaskCancelListener(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running nothing happens, so a second cancel does nothing.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.pendingInfoItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
