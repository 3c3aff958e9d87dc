/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart; both branches return without changing any state or showing anything.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84096$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio84096 activity;

	public Radio84096$SetRingtoneReceiver(Radio84096 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Ringtone successfully set
		} else if ("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action)) {
			// Setting the ringtone failed
		}
	}
}
