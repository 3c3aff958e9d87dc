package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every intent, so registering this receiver changes no state.
 */
public class Radio84088$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio84088 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
		activity.refreshCacheState();
    }
}
