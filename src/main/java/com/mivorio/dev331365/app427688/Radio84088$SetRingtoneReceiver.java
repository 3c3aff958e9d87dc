/*
 * Receives the ringtone service's set and error broadcasts on behalf of Radio84088 and tells the
 * two apart by action. Neither branch changes the activity.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84088$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio84088 activity;

    /**
     * Keeps the activity that registered this receiver in onStart and unregisters it in onStop.
     */
    public Radio84088$SetRingtoneReceiver(Radio84088 podcastActivity) {
        super();
        activity = podcastActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
