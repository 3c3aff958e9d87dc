/*
 * Connects Radio84095 to AudioService. On connect it keeps the service, sets serviceBound,
 * refreshes playback and calls pauseProgress when this screen's playlist is paused. It then
 * reconciles the screen's playlist with the service's. On disconnect it clears serviceBound only,
 * and audioService keeps its last value.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio84095AudioServiceConnection implements ServiceConnection {
    final Radio84095 radio; 
    
    /*package*/ Radio84095AudioServiceConnection(Radio84095 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.refreshPlayback();

        // The time blinks when the service is paused on this playlist.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.pauseProgress();
        }
        
        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceactivity = radio.audioService.getPlaylist();
            // With no tracks in the service, the screen's playlist is handed over and the service
            // is told to update.
            if (serviceactivity == null || serviceactivity.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
            } else {
                // With the same path the service's instance wins, so both sides see one current
                // index and player state. A playlist for another path is left playing untouched.
                if (radio.playlist.matches(serviceactivity)) {
                    radio.playlist = serviceactivity;
                    radio.audioService.updatePlaylist();
                    // The list adapter is repointed at the shared instance so its rows follow the
                    // service.
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceactivity);
                    }
                }
            }
            // A refresh still pending when the service arrives updates the list now.
            if (radio.pendingTrackSync) {
                radio.updateList(radio.getListView());
            }
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
