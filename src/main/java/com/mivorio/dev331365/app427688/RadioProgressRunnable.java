/*
 * Shows the playback position in the elapsed-time text and the seek bar. While the service is
 * playing, it reposts itself every 1000 ms, so it stops by itself once playback stops.
 */
package com.mivorio.dev331365.app427688;

final class RadioProgressRunnable implements Runnable {
	final Radio84088 radio;
	
	RadioProgressRunnable(Radio84088 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if(radio.audioService != null) {
			int currentTime;
			if(radio.seekBar != null) {
				currentTime = radio.audioService.getCurrentPosition();
				// A position of -1 shows "0:00" but still passes -1 to the seek bar.
				if(currentTime != -1) {
					radio.seekBar.setProgress(currentTime);
					radio.setElapsedText(TimeFormatter.format(currentTime));
				} else {
					radio.seekBar.setProgress(currentTime);
					radio.setElapsedText("0:00");
				}

				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				

				// Without a seek bar, only the text is updated, and the repost goes through
				// mT_CurrentTextObj.
				currentTime = radio.audioService.getCurrentPosition();
				if(currentTime != -1) {
					radio.setElapsedText(TimeFormatter.format(currentTime));
				} else {
					radio.setElapsedText("0:00");
				}

				if(radio.audioService.isPlaying()) {
					radio.mT_CurrentTextObj.postDelayed(radio.progressRunnable, 1000L);
				}
			}
		}
	}
}
