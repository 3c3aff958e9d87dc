/*
 * Receives the ringtone service's result broadcasts for Radio84086; the success and error actions
 * are both matched, and neither changes anything on the screen.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84086$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio84086 activity;

    public Radio84086$SetRingtoneReceiver(Radio84086 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
