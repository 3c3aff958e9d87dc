/*
 * Applies the loader's broadcast results to the shared state of the AudioCacheService it was built
 * with. A reply counts only when its filename matches the service's loadingFileName, so replies
 * for a load that is no longer current are ignored. On success the parcelled cache replaces the
 * service's cache and gets a listener. Every accepted outcome then clears the loading flag and
 * name.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app427688.AudioCacheLoader.broadcast.LOADED".equals(action)) {

            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            // A null or mismatched filename leaves the service untouched; for example, a LOADED
            // reply for "a.dat" while loadingFileName is "b.dat" is dropped.
            if ((filename != null) && (filename.equals(service.loadingFileName))) {
                service.loadedFileName = filename;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev331365.app427688.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                // Attaches a ServiceCacheListener to the replacement cache, as onCreate does for
                // the first one, so the new cache reports back to this service.
                service.cache.setListener(new ServiceCacheListener(service));
                service.broadcastLoaded(filename);

                // Clearing the flag and name last means a later startLoad of the same filename is
                // no longer refused by its equality check.
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.mivorio.dev331365.app427688.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if ((filename != null) && (filename.equals(service.loadingFileName))) {
                service.broadcastCancelled(filename);

                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.mivorio.dev331365.app427688.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if ((filename != null) && (filename.equals(service.loadingFileName))) {
                service.broadcastError();

                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
