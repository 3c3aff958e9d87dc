/*
 * When the dialog is cancelled, stops the screen's running lookup, forgets its pending item and
 * task, and removes dialog 3.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84101TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Radio84101 radio;

    Radio84101TaskCancelListener(Radio84101 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running nothing happens, so a second cancel does nothing.
        if (radio.currentTask != null) {
            radio.currentTask.cancel(true);
            radio.trackInfoItem = null;
            radio.currentTask = null;
            radio.removeDialog(3);
        }
    }
}
