/*
 * Connects the radio activity to the audio cache service. On connect it stores the service
 * reference, raises pendingSetup and schedules a load of the station's cache file. On disconnect
 * it clears both.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
implements ServiceConnection
{
    final Radio84086 radio;
    
    CacheServiceConnection(Radio84086 a) {
        radio = a;        
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
    	radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	radio.pendingSetup = true;
    	radio.audioCacheService.scheduleLoad("Radio84086_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.pendingSetup = false;
        radio.audioCacheService = null;
    }
}
