/*
 * Fetches a live stream station's statistics page on a background thread and hands the parsed
 * StreamMetadata to a MetadataListener on the main thread. doInBackground derives the page URL
 * from the stream URL, reads the whole body and parses it, and any exception yields the shared
 * empty instance. Cancelling drops the listener, so a late result goes nowhere.
 */
package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the statistics of a live stream's station from the stream server's /7.html page.
 */
public final class RemoteInfoTask extends AsyncTask implements TaskCallback {
    private static final int TIMEOUT_MILLIS = 10000;
    private MetadataListener listener;

    public RemoteInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        try {
            URL stream = new URL((String) params[0]);
            // Only the protocol, host and port of the stream are kept and the path is replaced: a
            // stream at host:8000/live becomes host:8000/7.html. A port of -1 (none given) keeps
            // the protocol's default.
            URL stats = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) stats.openConnection();
            // Stream servers send the audio itself to clients that don't look like a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                // Lines are joined with no separator, so the line breaks vanish before the parser
                // strips tags.
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                    body.append(line);
                return StreamMetadata.parse(body.toString());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object metadata) {
        // onCancelled clears the listener, so the null check keeps a result from reaching a screen
        // that gave up.
        if (!isCancelled() && listener != null)
            listener.onMetadataReceived((StreamMetadata) metadata);
    }
}
