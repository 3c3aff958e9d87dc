/*
 * AsyncTask that reads audio tags from an AssetFileDescriptor off the UI thread and hands a
 * TrackInfo2 to a TrackInfoListener in onPostExecute. extractMetadata builds the result with
 * MetadataBuilder. It returns TrackInfo2.empty() when the first descriptor is null or reading
 * throws. Cancelling drops the listener, so nothing is delivered.
 */
package com.mivorio.dev331365.app427688;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements TaskCallback {
    private TrackInfoListener listener;

    public MetadataLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Only params[0] is read; other descriptors are ignored.
     */
    private static TrackInfo2 extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                AssetFileDescriptor afd = params[0];
                // Offset and length limit reading to this asset's bytes within the file it is
                // packed in. When the artist tag is absent, the album artist tag is used.
                retr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // keys: 7 title, 2 artist (13 album artist), 1 album, 8 year, 9 duration, 6 genre
                return new MetadataBuilder().title(retr.extractMetadata(7)).artist((retr.extractMetadata(2) != null) ? retr.extractMetadata(2) : retr.extractMetadata(13)).album(retr.extractMetadata(1)).year(retr.extractMetadata(8)).duration(retr.extractMetadata(9)).genre(retr.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                // A bad data source is logged and falls through to the empty result once the
                // finally block has run.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after the return value is built, so the retriever
                // is always released and the asset closed.
                try {
                    retr.release();
                    params[0].close();
                } catch (IOException e) {
                    // A failure to close is only logged; the built result is still returned.
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo2.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The returned TrackInfo2 is passed to onPostExecute.
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled() {
        // With the listener cleared, a cancelled task holds no reference to it.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object trackInfo) {
        TrackInfo2 info = (TrackInfo2) trackInfo;
        // Delivers only when the task is not cancelled and a listener is still set.
        if (!isCancelled() && listener != null)
            listener.onMetadataLoaded(info);
    }
}
