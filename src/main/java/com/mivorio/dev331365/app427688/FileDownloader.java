/*
 * Downloads one URL per queued intent on the IntentService worker thread, saving to a file path or
 * into a directory. Each request broadcasts DOWNLOADING, then ends in DOWNLOADED, CANCELLED or
 * ERROR, all with CATEGORY_DEFAULT; broadcastProgress is package-visible and isn't called in this
 * class. Cancel intents are caught in onStartCommand on the main thread. They either flag the
 * running download through cancelled and downloadTask.cancelled, or record the URI in
 * cancelledUris so onHandleIntent skips it when its turn comes. currentUri and cancelled are
 * volatile because one thread writes them and the other reads them.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Downloads a file and broadcasts progress events while downloading.
//
// Optionally, an HTTP "Accept:" header can be passed, and a list of MIME types
// whose downloads are reported as errors.
public class FileDownloader extends IntentService {

    // Broadcast actions
    public static final String BROADCAST_ACTION_PROGRESS = "com.mivorio.dev331365.app427688.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_ACTION_DOWNLOADED = "com.mivorio.dev331365.app427688.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_ACTION_DOWNLOADING = "com.mivorio.dev331365.app427688.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ACTION_CANCELLED = "com.mivorio.dev331365.app427688.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev331365.app427688.FileDownloader.broadcast.ERROR";
    // Broadcast extras
    public static final String EXTRA_FROM_URI = "com.mivorio.dev331365.app427688.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev331365.app427688.extra.TO_PATH";
    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev331365.app427688.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev331365.app427688.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev331365.app427688.extra.ERROR_MESSAGE";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev331365.app427688.extra.ACCEPT_HEADER";
    /**
     * An ArrayList of MIME types; a response with one of them is reported as ERROR instead of
     * being saved.
     */
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev331365.app427688.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev331365.app427688.extra.AUTOPLAY";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev331365.app427688.extra.OVERWRITE"; // When set to false, existing files are NOT overwritten
    // In Intents
    private static final String ACTION_CANCEL = "com.mivorio.dev331365.app427688.FileDownloader.action.CANCEL";

    // The URI that is currently being downloaded
    private volatile String currentUri = null;
    /**
     * Raised by a cancel or by onDestroy and reset when each intent starts; onHandleIntent checks
     * it after downloadFile to choose CANCELLED over DOWNLOADED.
     */
    private volatile boolean cancelled = false;
    // URIs cancelled while still queued; onHandleIntent skips them
    private final Set<String> cancelledUris = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Replaced for every download attempt, so a cancel flags only the current transfer.
     */
    DownloadTask downloadTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success or when an existing file is kept, and null after an
     * IOException, which is broadcast as ERROR. An IllegalArgumentException for an unguessable
     * file name is thrown before the try and is not caught here.
     */
    private File downloadFile(final String url, final String toPathname, final String acceptHeader, final Collection unacceptableMimeTypes, final boolean overwriteExisting) {
        File outputFile = null;
        if (url != null && toPathname != null) {
            outputFile = new File(toPathname);
            // For example, toPathname "/sdcard/dl" as a directory and a URL ending in "song.mp3"
            // resolve to "/sdcard/dl/song.mp3".
            if (outputFile.isDirectory()) {
                // For directories, generate a file name based on the URL (a mime type is not provided)
                String filename = URLUtil.guessFileName(url, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                } else {
                    outputFile = new File(outputFile, filename);
                }
            }
            // An existing file with overwrite off is returned without a DOWNLOADING broadcast, and
            // the caller still reports it as DOWNLOADED.
            if(!overwriteExisting && outputFile.exists()) {
                return outputFile;
            }

            final WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            final WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally frees the lock no
                    // matter how often it was acquired. If acquire fails, the error is only logged
                    // and the download continues without the lock.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException ex) {
                        ex.printStackTrace();
                    }
                }

                final String toPathStr = outputFile.getAbsolutePath();

                // Sent before the connection opens, and carries the resolved absolute path, not
                // the raw argument.
                final Intent downloadingIntent = new Intent();
                downloadingIntent.setAction(BROADCAST_ACTION_DOWNLOADING);
                downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadingIntent.putExtra(EXTRA_FROM_URI, url);
                downloadingIntent.putExtra(EXTRA_TO_PATH, toPathStr);
                sendBroadcast(downloadingIntent);

                final HttpURLConnection urlConnection;

                downloadTask = new DownloadTask(this, url);
                try {
                    if (url == null) {
                        throw new IllegalArgumentException("spec cannot be null");
                    }
                    urlConnection = HttpDownloadHelper.openConnection(url, acceptHeader, null, 30000, 60000);
                    if (urlConnection != null) {
                        // A rejected content type becomes a FileNotFoundException, an IOException,
                        // so the catch below sends ERROR with that message and returns null.
                        if (unacceptableMimeTypes != null && HttpDownloadHelper.hasUnacceptableContentType(urlConnection, unacceptableMimeTypes)) {
                            urlConnection.disconnect();
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }
                        HttpDownloadHelper.download(urlConnection, outputFile, downloadTask);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    broadcastError(url, ex.getMessage());
                    return null;
                }
            } finally {
                // The finally releases the lock on every exit from the try, including the early
                // return after an error.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return outputFile;
    }

    /**
     * CANCELLED carries only the source URI, not a destination path.
     */
    private void broadcastCancelled(final String uriStr) {
        final Intent cancelledIntent = new Intent();
        cancelledIntent.setAction(BROADCAST_ACTION_CANCELLED);
        cancelledIntent.putExtra(EXTRA_FROM_URI, uriStr);
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(cancelledIntent);
    }

    /**
     * The URI extra may be null when onHandleIntent rejects missing parameters.
     */
    private void broadcastError(final String fromPathStr, final String errorMessage) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_FROM_URI, fromPathStr);
        errorIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(errorIntent);
    }

    final void broadcastProgress(final String uri, final long progressBytes, final long totalBytes) {
        final Intent downloadingIntent = new Intent();
        downloadingIntent.setAction(BROADCAST_ACTION_PROGRESS);
        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadingIntent.putExtra(EXTRA_FROM_URI, uri);
        downloadingIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        downloadingIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(downloadingIntent);
    }

    @Override
    public void onDestroy() {
        // Make sure anything in onHandleIntent() knows we are being destroyed
        cancelled = true;
        if (downloadTask != null) {
            downloadTask.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Reset per intent so a cancel aimed at the previous download does not mark this one.
        cancelled = false;
        currentUri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
        final String toPathStr = intent.getStringExtra(FileDownloader.EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(FileDownloader.EXTRA_ACCEPT_HEADER);
        final ArrayList<String> blockedMimeTypes = intent.getStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        final boolean overwriteExisting = intent.getBooleanExtra(FileDownloader.EXTRA_OVERWRITE, true);
        // remove() both tests and clears the mark, so each cancel skips one queued request: with
        // two queued intents for the same URI, only the first is skipped.
        if (currentUri != null && cancelledUris.remove(currentUri)) {
            broadcastCancelled(currentUri);
        } else if (currentUri != null && toPathStr != null) {
            final File outputFile = downloadFile(currentUri, toPathStr, acceptHeader, blockedMimeTypes, overwriteExisting);
            // Checked before the result, so a cancelled download reports CANCELLED even when
            // downloadFile returned a file.
            if (cancelled) {
                broadcastCancelled(currentUri);
            } else if (outputFile != null) {
                final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                final String fromUri = currentUri;
                final String outputPath = outputFile.getAbsolutePath();
                final Intent downloadedIntent = new Intent();
                downloadedIntent.setAction(BROADCAST_ACTION_DOWNLOADED);
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
                downloadedIntent.putExtra(EXTRA_TO_PATH, outputPath);
                downloadedIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
                sendBroadcast(downloadedIntent);
            }
        } else {
            // Reached when the source URI or destination path extra is missing.
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread before an intent is queued, so a cancel takes
        // effect while the worker is still busy.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                final String uri = intent.getStringExtra(EXTRA_FROM_URI);
                // A null URI cancels whatever is running; a URI equal to currentUri cancels the
                // running one; an empty string is ignored. For example, while A runs with B
                // queued, cancelling B adds it to the set, and B later broadcasts CANCELLED
                // without downloading.
                if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
                    // Flag the running download as cancelled and stop the service
                    cancelled = true;
                    if (downloadTask != null) {
                        downloadTask.cancelled = true;
                    }
                    broadcastCancelled(currentUri);
                    // stopSelf() without a start id stops the service even if other intents are
                    // still queued.
                    stopSelf();
                } else if (uri.length() > 0) {
                    cancelledUris.add(uri);
                }
                // A cancel is not a download: it never reaches onHandleIntent.
                return START_NOT_STICKY;
            }
        }
        // Any other intent goes to IntentService, which queues it for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
