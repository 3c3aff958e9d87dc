/*
 * Receives the ringtone service's result broadcasts for the list screen; onReceive compares the
 * action against the set and error names and changes nothing on screen.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84089$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio84089 activity;
    
    public Radio84089$SetRingtoneReceiver(final Radio84089 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action);
        }
    }
}
