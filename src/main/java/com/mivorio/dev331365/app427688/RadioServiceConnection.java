/*
 * Links the radio activity to the playback service. On connect it stores the service, marks it
 * bound and refreshes the now-playing UI. It also resumes the progress timer for a paused playlist
 * and reconciles the activity's playlist with the service's. On disconnect only the bound flag is
 * cleared, and audioService keeps its reference.
 */
package com.mivorio.dev331365.app427688;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection
implements ServiceConnection
{
    final Radio84086 radio;
    
    RadioServiceConnection(Radio84086 a) {
        radio = a;        
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        
        radio.updateNowPlayingUi();
        
        if ((radio.audioService != null) && (radio.isServiceUsingPlaylist()) &&
        		(radio.audioService.getState() == PlayerState.Paused)) {
            radio.progressTimer.start();
        }

        // A non-empty service playlist of this station wins over the local one. An empty or missing
        // service playlist is replaced by the local one.
        if (radio.playlist != null && radio.audioService != null) {            
            final Playlist playlist = radio.audioService.getPlaylist();
            
            if (playlist != null && playlist.size() != 0) {
            	// Only when matches returns true is the service playlist adopted, pushed back with
            	// updatePlaylist and shown in the adapter.
            	boolean playlistDiffers = radio.playlist.matches(playlist);
            	
            	if (playlistDiffers == true) {
	                radio.playlist = playlist;
	                radio.audioService.updatePlaylist();
	                
		       		PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
		       		if (adapter != null) {
		       			adapter.setPlaylist(playlist);
		       		}
            	}
            }
            else {
       			 radio.audioService.setPlaylist(radio.playlist);
       			 radio.audioService.updatePlaylist();
            }
            
            // needsPlaylistSync triggers a list rebuild after either branch.
            if (radio.needsPlaylistSync == true) {
            	radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }
}
