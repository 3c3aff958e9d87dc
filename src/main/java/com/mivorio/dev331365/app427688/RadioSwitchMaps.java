/*
 * Holds three static int tables indexed by enum ordinal, each mapping the listed constants to case
 * numbers from 1 upward. Ordinals that are not listed stay 0. The static initializer fills the
 * tables once. Each entry is guarded, so a missing constant leaves its slot 0 instead of failing
 * class loading.
 */
package com.mivorio.dev331365.app427688;

// Ordinal lookup tables for switches over enums.
final class RadioSwitchMaps {
    /**
     * Sized and filled from PlaylistStatus: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and
     * ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev331365$app427688$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev331365$app427688$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev331365$app427688$RepeatMode;

static {
        // NoSuchFieldError is caught per entry, so a constant removed from its enum only loses its
        // own case.
        try { $SwitchMap$com$mivorio$dev331365$app427688$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError _ex) { }
        try { $SwitchMap$com$mivorio$dev331365$app427688$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError _ex) { }
        try { $SwitchMap$com$mivorio$dev331365$app427688$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError _ex) { }
      $SwitchMap$com$mivorio$dev331365$app427688$PlayerState = new int[PlayerState.values().length];
        // Example: PlayerState.Paused reads 4 from this table, and a state not listed reads 0.
        try { $SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError _ex) { }
        try { $SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError _ex) { }
        try { $SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Playing.ordinal()] = 3; } catch (NoSuchFieldError _ex) { }
        try { $SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Paused.ordinal()] = 4; } catch (NoSuchFieldError _ex) { }
    $SwitchMap$com$mivorio$dev331365$app427688$RepeatMode = new int[RepeatMode.values().length];
        // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3 in that order.
        try { $SwitchMap$com$mivorio$dev331365$app427688$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError _ex) { }
        try { $SwitchMap$com$mivorio$dev331365$app427688$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError _ex) { }
        try { $SwitchMap$com$mivorio$dev331365$app427688$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError _ex) { }
}
}
