/*
 * Binds Radio84096 to AudioService. On connect it keeps the service and marks it bound, refreshes
 * the playback UI, and starts the progress ticker when this screen's playlist is paused. It then
 * reconciles the screen's playlist with the service's. On disconnect it clears serviceConnected
 * only, and audioService keeps its last value.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection84096
implements ServiceConnection {
    final Radio84096 activity;

      PlaybackServiceConnection84096(Radio84096 activityIn) {
          this.activity = activityIn;
      }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceConnected = true;
        this.activity.refreshPlaybackUi();
        // The ticker runs only while the service plays this screen's playlist and is paused.
        if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.startProgressTicker();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the screen's. A non-empty one
            // with the same path replaces the screen's, so both share one object's current index
            // and state. A non-empty one for another path is left alone.
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.playlist.matches(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.updatePlaylist();
                    // The adapter is pointed at the adopted instance so its rows match the
                    // service.
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.updatePlaylist();
            }
            // A refresh still pending when the service arrives is run now on the list view.
            if (this.activity.pendingSync) {
                this.activity.refreshList(this.activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
