package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears that a track is in the audio cache and, when the download asked for it, has AudioService
 * play it.
 */
final class CacheDownloadReceiver extends BroadcastReceiver {
    private final AudioService service;

    CacheDownloadReceiver(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false))
            service.playDownloaded(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
    }
}
