/*
 * Holds the radio screen's link to the audio cache service. On connect it stores the service,
 * marks it bound and schedules a load of the cache file. On disconnect it clears the bound flag
 * and the service reference.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
	final Radio84088 radio;

	RadioCacheServiceConnection(Radio84088 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheBound = true;
		// The load is requested through the field just assigned, so it has to come after that
		// assignment.
		radio.audioCacheService.scheduleLoad("Radio84088_cache.dat");

	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
		
	}
}
