package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the screen's cache marks when the cache index loads or a track's file changes.
 */
public class Radio84089$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio84089 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		activity.refreshCacheState();
	}
}
