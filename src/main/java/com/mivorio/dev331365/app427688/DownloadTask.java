package com.mivorio.dev331365.app427688;

/**
 * The download FileDownloader is running: it can be cancelled from the main thread and reports
 * its progress.
 */
final class DownloadTask {
    private final FileDownloader downloader;
    private final String url;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    void onProgress(long progressBytes, long totalBytes) {
        downloader.broadcastProgress(url, progressBytes, totalBytes);
    }
}
