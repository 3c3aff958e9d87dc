package com.mivorio.dev331365.app427688;

import android.content.Context;

/**
 * The user's playback settings.
 */
final class PodcastPreferences {
    /**
     * Tracks are streamed; downloading first is not offered as a setting.
     */
    static PlayerMode getPlaybackMode(Context context) {
        return PlayerMode.STREAM;
    }
}
