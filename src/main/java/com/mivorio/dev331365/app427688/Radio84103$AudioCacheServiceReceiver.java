/*
 * Receives cache service broadcasts and makes the activity redraw its list rows, so each row's
 * cache mark stays current.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84103$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio84103 radio;

    @Override
    public void onReceive(Context arg0, Intent arg1) {
		radio.refreshCacheState();
    }
}
