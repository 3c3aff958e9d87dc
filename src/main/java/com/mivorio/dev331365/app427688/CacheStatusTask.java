/*
 * Runs on a background thread and walks every item of radio's playlist against the cache service.
 * It clears an entry's available flag unless two conditions both hold, may start downloads for
 * queued entries, and moves PLAYING, STREAMING and PAUSED states so that only the player's current
 * item in this playlist carries them. There are two loops: a full one when an audio service is
 * bound, and one that only reconciles availability when it is not. The Boolean result reaches
 * onPostExecute on the UI thread, which refreshes the list only when the task was not cancelled
 * and something changed.
 */
package com.mivorio.dev331365.app427688;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; returns whether anything changed.
final class CacheStatusTask extends AsyncTask
{

    CacheStatusTask()
    {
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Set to true by every cache write below; it becomes the task result that decides whether
        // the list is redrawn.
        boolean flag;
        // Without a playlist or a cache service there is nothing to compare, so the task reports
        // false and changes nothing.
        if (radio.playlist != null && radio.audioCacheService != null)
        {
            boolean cacheEnabled = AppSettings.shouldDeleteUnused();
            boolean autoDownload = AppSettings.shouldKeepOffline();
            if (radio.audioService != null)
            {
                // The service's current item counts only when it is playing this same playlist.
                // Otherwise every entry is compared with AudioItem.empty(), so isCurrent is false
                // for all of them.
                boolean playingThisPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                flag = false;
                // isCancelled is checked on each pass, so a cancel stops the walk early. Writes
                // already made stay, and the flag so far is still returned.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        boolean isCurrent = audioitem.equals(currentItem);
                        if (radio.audioCacheService.hasItem(s))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(s);
                            // Availability is kept only when cacheEnabled is true and
                            // radio.isCached(s) also holds. For example, with cacheEnabled false
                            // every available entry is cleared.
                            if (cacheitem.isAvailable() && !(cacheEnabled && radio.isCached(s)))
                            {
                                radio.audioCacheService.setAvailable(s, false);
                                flag = true;
                            }
                            DownloadStatus cachestate = cacheitem.getState();
                            // A queued entry is downloaded only when it is cacheable and not
                            // local. Because of the else-if, a QUEUED entry is never also stopped,
                            // and starting a download does not set the flag.
                            if (autoDownload && cachestate == DownloadStatus.QUEUED)
                            {
                                if (audioitem.isCacheable() && !audioitem.getType().isLocal())
                                    radio.audioCacheService.download(audioitem.getUri(), false, false);
                            } else
                            if ((cachestate == DownloadStatus.PLAYING || cachestate == DownloadStatus.STREAMING) && (!playingThisPlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING entry that is not the player's current
                                // item in this playlist drops to STOPPED.
                                radio.audioCacheService.setStatus(s, DownloadStatus.STOPPED);
                                flag = true;
                            }
                        }
                        // This runs after the stop check, so the current item's state is written
                        // last. setStatus is called here whether or not hasItem returned true.
                        if (playingThisPlaylist && isCurrent)
                        {
                            // Playing takes priority over paused, and within playing, streaming
                            // picks STREAMING over PLAYING. If the player is neither playing nor
                            // paused, the state is left unchanged. Each write sets the flag even
                            // when the state was already the same.
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(s, DownloadStatus.STREAMING);
                                    flag = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(s, DownloadStatus.PLAYING);
                                    flag = true;
                                }
                            } else
                            if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(s, DownloadStatus.PAUSED);
                                flag = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no audio service, only availability is reconciled, using the same
                // cacheEnabled and isCached rule as the other branch.
                int count = radio.playlist.size();
                flag = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if (audioitem != null)
                    {
                        String s = audioitem.getUri();
                        if (radio.audioCacheService.hasItem(s) && radio.audioCacheService.getItem(s).isAvailable() && !(cacheEnabled && radio.isCached(s)))
                        {
                            radio.audioCacheService.setAvailable(s, false);
                            flag = true;
                        }
                    }
                }
            }
        } else
        {
            flag = false;
        }
        // The value is boxed because the raw AsyncTask carries results as Object.
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        obj = (Boolean)obj;
        // A cancelled task or a pass that changed nothing skips the refresh.
        if (!isCancelled() && ((Boolean) (obj)).booleanValue())
        {
            // The adapter can be null, in which case no refresh happens.
            obj = (BaseAdapter)radio.getListAdapter();
            if (obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }

    /**
     * This is the activity whose playlist, services and adapter the task reads and updates.
     */
    Radio84089 radio;
}
