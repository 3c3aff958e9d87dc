/*
 * Specialises AudioService for short soundboard clips: it maps intent actions to player commands,
 * restarts a clip that is already playing, suppresses titles, ignores playback lifecycle
 * callbacks, and shows a notification once media is prepared. Audio focus is requested only when
 * it is not already held.
 */
package com.mivorio.dev331365.app427688;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	
	@Override
	final void play(Intent playIntent) {
		// restart the clip from the beginning if it is already playing
		if (playbackState == PlayerState.Playing && playerControl != null &&
				playerControl.isAllowed(PlayerCommand.SEEK_TO)) {
			// Runs only when the clip is playing and the player allows seeking; otherwise
			// super.play runs without a rewind.
			playerControl.seekTo(0);
		}
		super.play(playIntent);
	}
	
	@Override
	protected final void setTitle(String newTitle) {
		// no title for soundboard
	}
	
	@Override
	protected final void setTitleWithPosition(String newTitle, long newPosition) {
		// no title for soundboard
	}
	
	@Override
	final int getPlayingState() {
		return 1;
	}
	
	@Override
	final int getPausedState() {
		return 2;			
	}



	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev331365.app427688.soundboard.action.PLAY";
	}
	
	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev331365.app427688.soundboard.action.PAUSE";
	}
	
	@Override
	public final String getStopAction() {
		return "com.mivorio.dev331365.app427688.soundboard.action.STOP";
	}
	
	@Override	
	public final String getSkipAction() {
		return "com.mivorio.dev331365.app427688.soundboard.action.SKIP";
	}

	@Override	
	public final String getRewindAction() {
		return "com.mivorio.dev331365.app427688.soundboard.action.REWIND";
	}
	
	@Override
	protected final void onPlaybackCompleted() {
		// do nothing
	}
	
	@Override
	protected final void onPlaybackReleased() {
		// do nothing
	}
	
	
	
	@Override
	protected final void onPlaybackStopped() {
		// do nothing
	}
	

	
	@Override
	protected final void onPlaybackPaused() {
		// do nothing
	}
	
	@Override
	final void requestAudioFocus() {
		// Returns early when focus is already held; with no audioFocus helper the request counts
		// as refused. focusState changes only on success, so a refused request is tried again on
		// the next call.
		if (focusState == FocusState.Focused) {
			// no need
			return;
		}
		
		boolean resp;
		if (audioFocus == null) {
			resp = false;
		} else {
			resp = audioFocus.requestFocus(AudioManager.STREAM_MUSIC);
		}
		if (resp) {
			focusState = FocusState.Focused;
		}
	}
	
    @Override
    public IBinder onBind(Intent argIntent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

	
    @Override
    public int onStartCommand(Intent argIntent, int flags, int startId) {
    	
    	// A null intent, or an action that matches none of the strings below, does nothing.
    	if (argIntent != null) {
    		String action = argIntent.getAction();
    	
			if (getPlayAction().equals(action)) {
				play(argIntent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getSkipAction().equals(action)) {
				skip();
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getRewindAction().equals(action)) {
				rewind();
			} else if("com.mivorio.dev331365.app427688.soundboard.action.URL".equals(action)) {
				playUrl(argIntent);
			} else if("com.mivorio.dev331365.app427688.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if("com.mivorio.dev331365.app427688.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(argIntent);
			}
    	}
	
        // The system does not recreate the service after killing it unless start intents are
        // pending.
        return Service.START_NOT_STICKY;
    }

	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Media player has loaded media
		setPlaybackState(PlayerState.Playing);

		// Shown only after prepare completes, with the state already set to Playing; the text is
		// the title followed by the localized playing label in parentheses.
		showNotification(getTitle()+" ("+getString(R.string.audio_notification_playing)+")");

		updateNotification();		
	}
	
	

	
}
