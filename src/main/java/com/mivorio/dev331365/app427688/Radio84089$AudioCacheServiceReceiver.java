package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver type for audio cache broadcasts. Receiving one changes nothing on this screen.
 */
public class Radio84089$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio84089 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache broadcasts need no handling in this screen.
	}
}
