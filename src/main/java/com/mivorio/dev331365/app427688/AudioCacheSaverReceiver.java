/*
 * Applies the saver's broadcast results to the AudioCacheService, accepting only a reply whose
 * filename matches savingFileName. Every accepted outcome, whether saved, cancelled or failed,
 * clears the saving state. It then starts any load that scheduleLoad parked in pendingFileName, so
 * a switch of cache files goes ahead even when the save does not succeed.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app427688.AudioCacheSaver.broadcast.SAVED".equals(action)) {

            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if ((filename != null) && (filename.equals(service.savingFileName))) {
                service.broadcastSaved(filename);

                service.saving = false;
                service.savingFileName = "";

                // Saving state is reset before the pending load starts. startLoad clears
                // pendingFileName itself when it begins that load; the reset on the next line also
                // covers the case where startLoad refuses, for example because that file is
                // already loading.
                if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.mivorio.dev331365.app427688.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if ((filename != null) && (filename.equals(service.savingFileName))) {
                // Cancellation is reported to clients by filename before the pending load is
                // started.
                service.broadcastCancelled(filename);

                service.saving = false;
                service.savingFileName = "";
                if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.mivorio.dev331365.app427688.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if ((filename != null) && (filename.equals(service.savingFileName))) {
                // Unlike the saved and cancelled branches, this error broadcast does not carry the
                // filename, only an empty EXTRA_FILE.
                service.broadcastError();

                service.saving = false;
                service.savingFileName = "";
                if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                    service.startLoad(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
