package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection
    implements ServiceConnection
{

    SecondaryServiceConnection(Radio84091 radio84091)
    {
        radio = radio84091;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Holds only for a ServiceBinder returned from this process.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio84091.refreshServiceState();
        radio.updatePlaybackUi();
        // Runs before the playlist sync, and only when paused on this activity's playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio84091.resumeIfPaused(radio);
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // Sharing the service's instance keeps the activity, service and adapter on one
                // playlist. A different source leaves both as they are.
                if (radio.playlist.hasSameSource(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    AudioService audioservice = radio.audioService;
                    audioservice.setPlaylistFileName(Radio84091.getPlaylistFileName());
                    Radio84091.getPlaylistFileName();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // The service has no playlist or an empty one, so it receives the activity's.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                AudioService audioservice1 = radio.audioService;
                audioservice1.setPlaylistFileName(Radio84091.getPlaylistFileName());
            }
            Radio84091.getPlaylistFileName();
            // Selection and scroll are restored after the playlist is settled.
            if (radio.restoringPlaylist)
            {
                Radio84091.restorePlaylistSelection(radio);
                Radio84091.restoreScrollPosition(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Android calls this on loss of the service, not on unbind.
        radio.serviceBound = false;
    }

    final Radio84091 radio;
}
