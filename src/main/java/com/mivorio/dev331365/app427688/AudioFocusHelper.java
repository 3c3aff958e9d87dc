/*
 * Requests and releases audio focus for AudioService and writes each focus change straight into
 * the service's focusState field. A gain sets Focused. Any other change records whether ducking is
 * allowed and then calls pauseIfPlaying, which pauses without giving up focus.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for audio focus for AudioService and pauses it when another app takes focus.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestFocus(int streamType) {
        // True only when the request is granted at once; any other answer returns false, and
        // requestAudioFocus then leaves focusState as it was.
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            service.focusState = FocusState.Focused;
        } else {
            service.focusState = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
            service.pauseIfPlaying();
        }
    }
}
