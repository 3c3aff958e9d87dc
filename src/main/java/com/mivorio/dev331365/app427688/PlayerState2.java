package com.mivorio.dev331365.app427688;

/**
 * Lifecycle states that MediaPlayerWrapper tracks and checks commands against.
 */
public enum PlayerState2
{
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
