/*
 * Opens the source with MediaMetadataRetriever in the background and reads six tags into a
 * TrackInfo2 through MetadataBuilder. The result reaches the listener on the main thread, but only
 * if the task was not cancelled.
 */
package com.mivorio.dev331365.app427688;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track given by file path or URL.
 */
public final class LocalInfoTask extends AsyncTask implements TaskCallback {
    private TrackInfoListener listener;

    public LocalInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String uri = (String) params[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Strings starting with http: or https: use the overload for network sources, here
            // with an empty header map; any other string is taken as a local path.
            if (uri.startsWith("http:") || uri.startsWith("https:"))
                retriever.setDataSource(uri, new HashMap<String, String>());
            else
                retriever.setDataSource(uri);
            // A tag that is absent comes back null, and the builder turns it into "".
            return new MetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            // A source that cannot be opened or read fails with a RuntimeException and yields
            // TrackInfo2.empty() instead of ending the task with an error.
            return TrackInfo2.empty();
        } finally {
            try {
                // Runs on both the success path and the failure path, so the retriever is freed
                // either way.
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener keeps a late result from reaching it.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object info) {
        if (!isCancelled() && listener != null)
            listener.onMetadataLoaded((TrackInfo2) info);
    }
}
