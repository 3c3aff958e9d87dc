/*
 * Shows the audio service's current position on screen, then posts itself again one second later
 * while the service is playing. The display keeps ticking until playback stops.
 */
package com.mivorio.dev331365.app427688;

final class Radio84103ProgressUpdater implements Runnable {
    final Radio84103 radio;

    Radio84103ProgressUpdater(Radio84103 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00. Otherwise, for example, 75000 ms becomes 75
                // s, shown as "1:15".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar, only the time text is updated and the repeat is posted
                // through the time view instead.
                int position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
