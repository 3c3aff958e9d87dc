package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for AudioCacheService broadcasts.
 */
public class Radio84092$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio84092 activity;

    /**
     * Every broadcast refreshes the screen's cache state.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshCacheState();
    }


}
