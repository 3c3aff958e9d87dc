/*
 * Handles the link between Radio84092 and the audio cache service. On connect it stores the
 * service, sets resumed and schedules a load of the activity's cache file; on disconnect it clears
 * the flag and the reference.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio84092 radio;
    
    /*package*/ CacheServiceConnection2(Radio84092 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        // The cast assumes the binder is the app's ServiceBinder; any other binder type throws
        // ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iservice).getService();
        radio.resumed = true;
        radio.audioCacheService.scheduleLoad("Radio84092_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.resumed = false;
        radio.audioCacheService = null;
    }
}
