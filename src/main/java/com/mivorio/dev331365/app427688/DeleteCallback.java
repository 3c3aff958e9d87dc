package com.mivorio.dev331365.app427688;

import java.io.File;

/**
 * Deletes a cached file once its existence is checked, and marks the track as not cached.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String id;
    private final String path;

    DeleteCallback(AudioCacheService service, String id, String path) {
        this.service = service;
        this.id = id;
        this.path = path;
    }

    void onChecked(boolean exists) {
        if (!exists || new File(path).delete()) {
            service.setAvailable(id, false);
            service.setStatus(id, DownloadStatus.READY);
            service.broadcastDeleted(id, path);
        } else {
            service.broadcastErrorMessage(id, "Could not delete " + path);
        }
    }
}
