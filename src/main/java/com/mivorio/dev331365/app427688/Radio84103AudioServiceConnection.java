package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound audio service and reconciles its playlist with the activity's own.
 */
final class Radio84103AudioServiceConnection implements ServiceConnection {
    final Radio84103 radio;

    Radio84103AudioServiceConnection(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder must be a ServiceBinder. Any other type throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // The time blinks while the service is paused on this playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startProgressTimer();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An absent or empty service playlist receives the activity's playlist. A matching
            // service playlist replaces the activity\'s, and the adapter is repointed to it.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
            } else if (radio.playlist.matches(playlist)) {
                // The service already holds this station's playlist; adopt it
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Playback requested before the bind finished starts here, but only when the activity
            // has a playlist.
            if (radio.needsSelectionRestore) {
                radio.updateListView(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here. audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
