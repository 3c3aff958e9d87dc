package com.mivorio.dev331365.app427688;

/**
 * Why a playlist moves to another track: the user asked, or the track ended.
 */
public enum TrackAdvanceReason {
    MANUAL,
    COMPLETED
}
