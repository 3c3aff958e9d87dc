/*
 * Receives the ringtone service's success and error broadcasts for the activity; onReceive reads
 * the action and changes no state.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84103$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio84103 radio;

    /**
     * Keeps the activity that onStart creates it for; onStop unregisters and drops it.
     */
    public Radio84103$SetRingtoneReceiver(Radio84103 audioActivity) {
        super();
        this.radio = audioActivity;
    }

    @Override
    public void onReceive(Context cxt, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action);
        }
    }
}
