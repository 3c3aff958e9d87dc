/*
 * Listens for the ringtone service's set and error broadcasts for the list screen, checking the
 * action name without changing any screen state.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84095$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio84095 radio;
	
	public Radio84095$SetRingtoneReceiver(Radio84095 paramRadio) {
		this.radio = paramRadio;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev331365.app427688.SetRingtoneService.ERROR".equals(action);
		}
	}
}
