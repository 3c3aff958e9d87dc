/*
 * Turns the downloader's broadcasts about one item, identified by its source URI, into status
 * changes in the service's cache and into the service's own broadcasts. Each branch acts only for
 * a non-empty URI that the cache already holds, so replies for unknown items are dropped. Progress
 * marks the item DOWNLOADING, completion marks it available and DOWNLOADED, cancellation sets
 * CANCELLED and failure sets ERROR.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;
    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app427688.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            // Reads service.cache directly; onDestroy unregisters this receiver before it sets
            // cache to null.
            if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasItem(fromUri))) {
                String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }
        // This starts a new if rather than an else-if, but the four actions differ, so at most one
        // branch runs per intent.
        if ("com.mivorio.dev331365.app427688.FileDownloader.broadcast.DOWNLOADED".equals(action)){
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasItem(fromUri))) {

                String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
                service.cache.setAvailable(fromUri, true);
                service.cache.setStatus(fromUri, DownloadStatus.DOWNLOADED);
                // The autoplay flag comes back from the downloader as download() sent it,
                // defaulting to false, and is passed on unchanged.
                boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);

                service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        }
        else if ("com.mivorio.dev331365.app427688.FileDownloader.broadcast.CANCELLED".equals(action)){
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasItem(fromUri))) {
                // Cancellation only updates the status; unlike the other branches, it sends no
                // broadcast of the service's own.
                service.cache.setStatus(fromUri, DownloadStatus.CANCELLED);
            }
        }
        else if ("com.mivorio.dev331365.app427688.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
            if ((fromUri != null) && (fromUri.length() > 0) && (service.cache.hasItem(fromUri))) {
                service.cache.setStatus(fromUri, DownloadStatus.ERROR);
                String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                // With a non-empty message, the error broadcast names the item and carries the
                // message. Otherwise a generic error with an empty EXTRA_FILE is sent, so clients
                // cannot tell which item failed.
                if (errorMessage !=null && errorMessage.length() > 0) {
                    service.broadcastErrorMessage(fromUri, errorMessage);
                }
                else {
                    service.broadcastError();
                }
            }
        }
    }
}
