/*
 * Tracks Radio84091's binding to the cache service. On connect it stores the service, sets
 * pendingFlag and schedules a load of the activity's own cache file. On disconnect it clears both
 * fields.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection
    implements ServiceConnection
{

    SecondaryCacheConnection(Radio84091 radio84091)
    {
        radio = radio84091;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, otherwise the casts
        // throw ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.pendingFlag = true;
        radio.audioCacheService.scheduleLoad("Radio84091_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.pendingFlag = false;
        radio.audioCacheService = null;
    }

    final Radio84091 radio;
}
