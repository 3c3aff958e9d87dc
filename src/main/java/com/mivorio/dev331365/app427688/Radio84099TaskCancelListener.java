/*
 * When the progress dialog is cancelled, the running track info request is cancelled with
 * interruption allowed, its item and task are forgotten, and dialog 3 is removed. With no pending
 * task it does nothing.
 */
package com.mivorio.dev331365.app427688;

import android.content.DialogInterface;

final class Radio84099TaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Radio84099 radio;

    Radio84099TaskCancelListener(Radio84099 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.trackInfoItem = null;
            radio.pendingTask = null;
            radio.removeDialog(3);
        }
    }
}
