/*
 * Reacts to the playlist manager's broadcasts for Radio84099. On a loaded or expanded playlist it
 * takes the manager's static current playlist as the activity's playlist and carries over the
 * repeat and playlist modes of the one it replaces. It then syncs that playlist into the audio
 * service and refreshes the list. A failed load starts an expansion, and expansion results or
 * expansion errors hide the refresh spinner. The service receives the new playlist as its own only
 * when it had none or was already on a matching one.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84099$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio84099 radio;

   public Radio84099$PlaylistManagerReceiver(Radio84099 radio) {
      this.radio = radio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean attachToService = true;
      String action = intent.getAction();
      if("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // attachToService turns false when no service is bound or when the service holds a
         // playlist that does not match the current one. A service whose playlist is null still
         // gets the new one.
         if(this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
            attachToService = false;
         }

         // The current repeat and playlist modes are kept.
         RepeatMode repeatMode = this.radio.playlist != null ? this.radio.playlist.getRepeatMode() : RepeatMode.OFF;
         PlaylistMode playlistMode = this.radio.getPlaylistMode();
         // Nothing changes when the manager has no current playlist.
         Playlist loaded = Radio84099_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.radio.playlist = loaded;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            this.radio.syncServicePlaylist(this.radio.playlist);
            this.radio.updateListAdapter(this.radio.getListView());
            // Only a loaded playlist is saved again here; the expansion request sent by
            // expandPlaylist already asks the manager to save.
            this.radio.savePlaylist();
            if(attachToService) {
               this.radio.audioService.setPlaylist(this.radio.playlist);
               this.radio.audioService.updatePlaylist();
            }

            this.radio.updateNowPlaying();
            // If playback of this playlist is paused, the progress timer is restarted, as the
            // Paused broadcast would do.
            if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
               this.radio.startProgressTimer();
            }
         }
      } else if("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // A playlist that could not be loaded is rebuilt by asking the manager to expand it.
         this.radio.expandPlaylist();
      } else if("com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().matches(this.radio.playlist)) {
            attachToService = false;
         }

         RepeatMode repeatMode = this.radio.playlist != null ? this.radio.playlist.getRepeatMode() : RepeatMode.OFF;
         PlaylistMode playlistMode = this.radio.getPlaylistMode();
         Playlist expanded = Radio84099_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.radio.playlist = expanded;
            this.radio.playlist.setRepeatMode(repeatMode);
            this.radio.playlist.setPlaylistMode(playlistMode);
            this.radio.syncServicePlaylist(this.radio.playlist);
            this.radio.updateListAdapter(this.radio.getListView());
            if(attachToService) {
               this.radio.audioService.setPlaylist(this.radio.playlist);
               this.radio.audioService.updatePlaylist();
            }
         }

         // The spinner shown by expandPlaylist is hidden whether or not a playlist came back.
         this.radio.hideRefreshProgress();
      } else if(!"com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev331365.app427688.Radio84099.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS");
         if(statusName != null) {
            // valueOf throws IllegalArgumentException for a status name that is not a
            // PlaylistStatus constant; only ERROR_EXPANDING changes the UI.
            PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            switch(status) {
            case ERROR_EXPANDING:
               this.radio.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }

   }
}
