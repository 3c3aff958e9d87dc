/*
 * Connects Radio84095 to AudioCacheService. On connect it keeps the service, sets serviceReady and
 * schedules a load of this screen's cache file. On disconnect it clears both, so users of
 * audioCacheService must check it for null.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio84095CacheServiceConnection implements ServiceConnection {
    final Radio84095 radio;
    
    /*package*/ Radio84095CacheServiceConnection(Radio84095 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iservice).getService();
        radio.serviceReady = true;
        radio.audioCacheService.scheduleLoad("Radio84095_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceReady = false;
        radio.audioCacheService = null;
    }
}
