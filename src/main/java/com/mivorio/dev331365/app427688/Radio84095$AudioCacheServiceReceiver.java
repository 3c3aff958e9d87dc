package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive refreshes the screen's cache state for any intent it receives.
 */
public class Radio84095$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio84095 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		radio.refreshCacheState();
	}
	
}
