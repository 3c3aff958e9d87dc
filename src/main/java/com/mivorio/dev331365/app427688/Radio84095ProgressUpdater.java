/*
 * Shows AudioService's position on Radio84095's seek bar and time label. It reposts
 * progressUpdater one second later only while the service is playing, so the updates stop after a
 * pause or stop.
 */
package com.mivorio.dev331365.app427688;

final class Radio84095ProgressUpdater implements Runnable {
    final Radio84095 radio;
    
    Radio84095ProgressUpdater(Radio84095 radio2) {
        radio = radio2;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int rpos = radio.audioService.getCurrentPosition();
                // A position of -1 is still put on the seek bar, but the label shows 0:00 rather
                // than a formatted time.
                if (rpos != -1) {
                    radio.seekBar.setProgress(rpos);
                    radio.setCurrentTime(TimeFormatter.format(rpos));
                } else {
                    radio.seekBar.setProgress(rpos);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                int rpos = radio.audioService.getCurrentPosition();
                if (rpos != -1) {
                    radio.setCurrentTime(TimeFormatter.format(rpos));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrent.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
