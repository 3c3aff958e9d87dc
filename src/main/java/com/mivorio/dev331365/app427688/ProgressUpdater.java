/*
 * Refreshes the player's position every second while audio plays. It sets the seek bar, when
 * present, and the elapsed time text, then reposts itself on whichever view it updated.
 */
package com.mivorio.dev331365.app427688;

final class ProgressUpdater implements Runnable {
	final Radio84086 radio;
	ProgressUpdater(Radio84086 a) {
		radio = a;
	}
	@Override
	public final void run() {
		if (radio.audioService != null) {
		    if (radio.seekBar != null) {
		        int pos = radio.audioService.getCurrentPosition();
		        // -1 means no position: the seek bar still gets -1, but the text shows "0:00".
		        if (pos != -1) {
		            radio.seekBar.setProgress(pos);
		            radio.setCurrentTimeText(TimeFormatter.format(pos));
		        }
		        else {
		            radio.seekBar.setProgress(pos);
		            radio.setCurrentTimeText("0:00");
		        }
		        // Once playback stops the chain of reposts ends, and something else must post it
		        // again.
		        if (radio.audioService.isPlaying()) radio.seekBar.postDelayed(radio.progressUpdater, 1000);
		    }
		    else {
		        int pos = radio.audioService.getCurrentPosition();
		        if (pos != -1) {
		        	radio.setCurrentTimeText(TimeFormatter.format(pos));
		        }
		        else {
		        	radio.setCurrentTimeText("0:00"); 
		        }
		        if (radio.audioService.isPlaying()) radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
		    }
		}
	}
}
