/*
 * Receives the ringtone service's set and error broadcasts for the list screen and tells them
 * apart by action; neither branch changes the screen.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84098$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio84098 activity;
	
	public Radio84098$SetRingtoneReceiver(Radio84098 activity) {
	    super();
	    this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}

}
