/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio screen.
 * onReceive only compares the action against these two names; neither outcome changes the activity
 * or shows a message.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for result of trying to set ringtone, notification sound, or alarm.
 */
public class Radio84092$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio84092 activity;

    public Radio84092$SetRingtoneReceiver(Radio84092 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action);
        }
    }

}
