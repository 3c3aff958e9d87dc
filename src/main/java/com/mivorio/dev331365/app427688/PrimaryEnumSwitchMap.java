/*
 * Lets code switch on an int instead of an enum by mapping constants to small case numbers. Each
 * array is sized to its enum's values() and filled once at class load, and callers switch on
 * table[value.ordinal()]. Unmapped ordinals stay 0, which matches no case.
 */
package com.mivorio.dev331365.app427688;

// Ordinal lookup tables for switches over PlaylistResult, PlayerState and RepeatMode.
final class PrimaryEnumSwitchMap
{

    PrimaryEnumSwitchMap()
    {
    }

    /**
     * ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3. Every other
     * PlaylistStatus ordinal stays 0.
     */
    static final int playlistResultSwitch[];
    /**
     * Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
     */
    static final int playerStateSwitch[];
    /**
     * OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
     */
    static final int repeatModeSwitch[];

    static 
    {
        // Sizing by values().length gives a newly added constant a 0 slot instead of an
        // out-of-bounds index.
        playlistResultSwitch = new int[PlaylistStatus.values().length];
        // Each entry has its own try, so a constant missing at run time fails only that entry with
        // NoSuchFieldError. The other entries are still set and the class still loads.
        try
        {
            playlistResultSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            playlistResultSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            playlistResultSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        playerStateSwitch = new int[PlayerState.values().length];
        try
        {
            playerStateSwitch[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            playerStateSwitch[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            playerStateSwitch[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            playerStateSwitch[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try
        {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
