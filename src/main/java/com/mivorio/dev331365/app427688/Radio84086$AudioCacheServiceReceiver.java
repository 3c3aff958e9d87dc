package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive refreshes the screen's cache state for every intent it is given.
 */
public class Radio84086$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio84086 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshCacheState();
    }
}
