/*
 * Holds a fixed table of player calls, each pairing a tracked flag with an EnumSet of PlayerState2
 * values. isAllowedIn answers whether a call fits a given state by set membership, and isTracked
 * exposes the flag. Both fields are private and final and the sets are never handed out, so the
 * table cannot be changed after the enum loads.
 */
package com.mivorio.dev331365.app427688;

import java.util.EnumSet;

/**
 * The MediaPlayer calls MediaPlayerWrapper makes, each with the player states in which Android's
 * MediaPlayer accepts it.
 */
public enum PlayerCommand {
    /**
     * NONE is untracked and allowed in every state, so a state check on it never refuses.
     */
    NONE(false, EnumSet.allOf(PlayerState2.class)),
    /**
     * Setting a data source is accepted only from IDLE.
     */
    SET_DATA_SOURCE(true, EnumSet.of(PlayerState2.IDLE)),
    SET_VOLUME(true, EnumSet.of(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.STOPPED, PlayerState2.PREPARED,
            PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED)),
    SET_LOOPING(true, EnumSet.of(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.STOPPED, PlayerState2.PREPARED,
            PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED)),
    /**
     * IS_PLAYING and GET_CURRENT_POSITION are untracked queries. They read the player without
     * being recorded as its last operation.
     */
    IS_PLAYING(false, EnumSet.of(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.PREPARED, PlayerState2.STARTED,
            PlayerState2.PAUSED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(false, EnumSet.of(PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.PREPARED, PlayerState2.STARTED,
            PlayerState2.PAUSED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED)),
    /**
     * Unlike the other two queries, GET_DURATION leaves out IDLE and INITIALIZED, so it is allowed
     * only once the player has been prepared.
     */
    GET_DURATION(false, EnumSet.of(PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.STOPPED,
            PlayerState2.PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED)),
    START(true, EnumSet.of(PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED)),
    STOP(true, EnumSet.of(PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.STOPPED, PlayerState2.PAUSED,
            PlayerState2.PLAYBACK_COMPLETED)),
    /**
     * Only INITIALIZED or STOPPED may prepare. For example, a STOPPED player must be prepared
     * again before START, whose set has no STOPPED.
     */
    PREPARE_ASYNC(true, EnumSet.of(PlayerState2.INITIALIZED, PlayerState2.STOPPED)),
    /**
     * RESET and RELEASE use allOf, so they pass the check in any state.
     */
    RESET(true, EnumSet.allOf(PlayerState2.class)),
    RELEASE(true, EnumSet.allOf(PlayerState2.class));

    private final boolean tracked;
    private final EnumSet<PlayerState2> allowedStates;

    PlayerCommand(boolean tracked, EnumSet<PlayerState2> allowedStates) {
        this.tracked = tracked;
        this.allowedStates = allowedStates;
    }

    /** Whether the call changes the player, so it is kept as the wrapper's last operation. */
    boolean isTracked() {
        return tracked;
    }

    /**
     * Plain set membership. A null state is not contained in the set, so this returns false.
     */
    boolean isAllowedIn(PlayerState2 state) {
        return allowedStates.contains(state);
    }
}
