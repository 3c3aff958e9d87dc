package com.mivorio.dev331365.app427688;

/**
 * What a playlist does at the end of a track.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
