/*
 * Handles Radio84089's binding to the audio service. On connect it stores the service, refreshes
 * the now-playing display, starts the progress timer when this playlist is paused, and reconciles
 * the activity's playlist with the service's. Disconnect only clears serviceConnected.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PrimaryServiceConnection
    implements ServiceConnection
{

    PrimaryServiceConnection(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        // The timer starts only when the service is on this playlist and its state is exactly
        // Paused.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressTimer.start();
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's playlist. A
            // non-empty one is only adopted when it matches.
            if (playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that does not match is left alone, and the activity
                // keeps its own list.
                if (radio.playlist.matches(playlist))
                {
                    // The service's instance is adopted so the activity, the adapter and the
                    // service all refer to one playlist object.
                    radio.playlist = playlist;
                    radio.audioService.updatePlaylist();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
            }
            // When needsServiceSync is set, the list view is refreshed after reconciliation, using
            // whichever playlist is now current.
            if (radio.needsServiceSync)
            {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    final Radio84089 radio;
}
