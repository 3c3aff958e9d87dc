package com.mivorio.dev331365.app427688;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

/**
 * HTTP steps of a download: connect, check the content type, copy the body to a file.
 */
final class HttpDownloadHelper {
    private static final long PROGRESS_STEP = 64 * 1024;

    /**
     * Opens a GET connection and throws unless the server answers 200.
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null)
            connection.setRequestProperty("Accept", acceptHeader);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    /**
     * Whether the content type (without parameters) is one of the refused ones.
     */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection unacceptable) {
        String type = connection.getContentType();
        if (type == null)
            return false;
        type = type.split(";")[0].trim();
        for (Iterator it = unacceptable.iterator(); it.hasNext();) {
            if (type.equalsIgnoreCase((String) it.next()))
                return true;
        }
        return false;
    }

    /**
     * Copies the body into file, reporting progress; a cancelled task stops the copy and removes
     * the partial file, as does a transfer that breaks off or ends short of the announced length,
     * which then throws.
     */
    static void download(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        long total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            try {
                in.close();
            } finally {
                connection.disconnect();
            }
            throw e;
        }
        long done = 0;
        long reported = 0;
        boolean complete = false;
        try {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0 && !task.cancelled; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                done += n;
                if (done - reported >= PROGRESS_STEP) {
                    task.onProgress(done, total);
                    reported = done;
                }
            }
            complete = !task.cancelled && (total < 0 || done >= total);
        } finally {
            out.close();
            in.close();
            connection.disconnect();
            if (!complete)
                file.delete();
        }
        if (task.cancelled)
            return;
        if (!complete)
            throw new IOException("Received " + done + " of " + total + " bytes");
        task.onProgress(done, total);
    }
}
