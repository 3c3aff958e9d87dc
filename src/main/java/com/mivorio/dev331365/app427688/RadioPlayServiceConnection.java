/*
 * On connecting to the playback service, stores it, marks it bound, refreshes the playback UI, and
 * starts the progress timer when this playlist is paused there. It then lines up the playlists: a
 * matching service playlist replaces the screen's own and goes to the adapter, while a missing or
 * empty one is replaced by the screen's playlist. Disconnect only clears serviceIsBound.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlayServiceConnection implements ServiceConnection {
	final Radio84088 radio;

	RadioPlayServiceConnection(Radio84088 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceIsBound = true;
		radio.refreshPlaybackUi();
		// The time blinks when the service is paused on this activity's playlist.
		if(radio.audioService!=null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			radio.progressTimer.start();
		}
		if(radio.playlist!=null && radio.audioService!=null) {
			Playlist svcPlaylist = radio.audioService.getPlaylist();
			if(svcPlaylist!=null && svcPlaylist.size()!=0) {
				// A service playlist that does not match is left alone, and the screen keeps its
				// own.
				if(radio.playlist.matches(svcPlaylist)) {
					radio.playlist = svcPlaylist;
					radio.audioService.updatePlaylist();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(svcPlaylist);
					}
				}
			} else {
				// The screen's playlist goes to the service only when the service has none or an
				// empty one.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
			}
			// The list view is refreshed only when needsPlaylistSync is set, after either branch.
			if(radio.needsPlaylistSync) {
				radio.updateListView(radio.getListView());
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceIsBound = false;
	}
}
