package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast it receives.
 */
public class Radio84098$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio84098 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
