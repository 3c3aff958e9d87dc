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
				// A position of -1 still reaches the seek bar unchanged, while the label shows
				// "0:00".
				if(currentTime != -1) {
					radio.seekBar.setProgress(currentTime);
					Radio84088.access$5600(radio, Radio84088.access$2800(currentTime));
				} else {
					radio.seekBar.setProgress(currentTime);
					Radio84088.access$5600(radio, "0:00");
				}

				// The runnable reposts itself every 1000 ms only while playing, so after a pause
				// something else must post it again.
				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				
				Radio84088.access$3700();

				currentTime = radio.audioService.getCurrentPosition();
				if(currentTime != -1) {
					Radio84088.access$5600(radio, Radio84088.access$2800(currentTime));
				} else {
					Radio84088.access$5600(radio, "0:00");
				}

				if(radio.audioService.isPlaying()) {
					radio.timeCurrentText.postDelayed(radio.progressRunnable, 1000L);
				}
			}
		}
	}
}
