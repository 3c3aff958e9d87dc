/*
 * Forwards each audio cache broadcast it receives to the activity's refreshCacheState; onStart
 * sets the activity field before registering it.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84096$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio84096 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshCacheState();
	}
}
