package com.mivorio.dev331365.app427688;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * A full-screen ad shown before a screen opens. While it shows, the radio is paused, and it
 * resumes when the ad closes.
 */
abstract class InterstitialHelperBase {
    static Context pendingContext;
    static boolean audioPaused;
    static boolean playbackPending;
    static Parcelable pausedAudioItem;

    /** Requests an ad. */
    abstract void load(Context context);

    /** Shows the loaded ad and runs task when it closes; returns false when none is loaded. */
    abstract boolean show(Activity activity, Runnable task);

    /**
     * Asks AudioService to pause while the ad shows.
     */
    static void pausePlayback(Context context) {
        pendingContext = context.getApplicationContext();
        audioPaused = true;
        playbackPending = true;
        context.startService(new Intent(AudioService.ACTION_PREFIX + "PAUSE_IF_PLAYING", null, context, AudioService.class));
    }

    /**
     * Marks the pause as over; the listener then resumes the paused track.
     */
    static void restorePlayback(Context context) {
        audioPaused = false;
    }
}
