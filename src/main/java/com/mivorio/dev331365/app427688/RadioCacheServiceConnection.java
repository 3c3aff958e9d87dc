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
		// The binder must be a ServiceBinder holding an AudioCacheService.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		// The cache file name is fixed, and loading runs on the main thread straight after
		// binding.
		radio.audioCacheService.loadCache("Radio84088_cache.dat");

		Radio84088.access$4400();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared. The audioCacheService field is not reset here.
		radio.serviceBound = false;
		Radio84088.access$7100(radio);
		
		Radio84088.access$4400();
	}
}
