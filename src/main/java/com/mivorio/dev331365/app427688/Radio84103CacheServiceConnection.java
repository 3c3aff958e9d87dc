/*
 * Keeps the screen's link to the cache service. On connect it stores the service, marks it bound
 * and schedules loading of the screen's own cache file; on disconnect it clears the bound flag and
 * the reference.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio84103CacheServiceConnection implements ServiceConnection {
    final Radio84103 radio;

    Radio84103CacheServiceConnection(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.scheduleLoad("Radio84103_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }
}
