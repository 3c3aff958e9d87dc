package com.mivorio.dev331365.app427688;

/**
 * Passes the cache's status changes on as AudioCacheService broadcasts.
 */
final class ServiceCacheListener implements AudioCacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String id, DownloadStatus status) {
        service.broadcastStatusChange(id, status);
    }
}
