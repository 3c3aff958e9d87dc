/*
 * Gives the Radio84096 screen the bound AudioCacheService: on connection it stores the service,
 * sets ready and asks it to load the cache file, and on disconnection it clears both the flag and
 * the reference.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection84096
implements ServiceConnection {
    final Radio84096 activity;

      CacheServiceConnection84096(Radio84096 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder; any other binder throws
        // ClassCastException here.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.ready = true;
        // The file name is tied to Radio84096, so this screen loads its own cache file.
        this.activity.audioCacheService.scheduleLoad("Radio84096_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.ready = false;
        this.activity.audioCacheService = null;
    }
}
