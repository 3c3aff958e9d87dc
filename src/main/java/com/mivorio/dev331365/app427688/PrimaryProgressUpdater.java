/*
 * Sets the seek bar and the elapsed-time text from the audio service's position. While isPlaying
 * holds, it reposts radio.progressUpdater one second later, so the loop ends on its own once
 * playback stops.
 */
package com.mivorio.dev331365.app427688;

final class PrimaryProgressUpdater
    implements Runnable
{

    PrimaryProgressUpdater(Radio84089 radio84089)
    {
        radio = radio84089;
    }

    @Override
    public final void run()
    {
        // With no service there is no update and no repost.
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int i = radio.audioService.getCurrentPosition();
                // A position of -1 shows as 0:00, though the bar still receives -1. Any other
                // value, for example 65000, goes through TimeFormatter.format.
                if (i != -1)
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText(TimeFormatter.format(i));
                } else
                {
                    radio.seekBar.setProgress(i);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar only the text updates, and timeCurrentView posts the next
                // run, so that view must be non-null while playing.
                int j = radio.audioService.getCurrentPosition();
                if (j != -1)
                    radio.setTimeText(TimeFormatter.format(j));
                else
                    radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    final Radio84089 radio;
}
