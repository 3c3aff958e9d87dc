/*
 * Tracks Radio84089's binding to the cache service. On connect it stores the service, sets
 * cacheBound and schedules a load of the activity's own cache file. On disconnect it clears both
 * fields.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PrimaryCacheConnection
    implements ServiceConnection
{

    PrimaryCacheConnection(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, otherwise the casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.scheduleLoad("Radio84089_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheBound = false;
        radio.audioCacheService = null;
    }

    final Radio84089 radio;
}
