/*
 * Lookup tables that turn enum constants into small case numbers. Each array is indexed by a
 * constant's ordinal and holds 1 to 4 in the order listed, or 0 for constants not listed. The
 * static initializer fills all three tables once, when the class is first used.
 */
package com.mivorio.dev331365.app427688;

final class RadioSwitchMap {
	/**
	 * Sized from PlaylistStatus; only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get numbers,
	 * 1 to 3.
	 */
	static final int[] $SwitchMap$com$mivorio$dev331365$app427688$PlaylistError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev331365$app427688$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev331365$app427688$RepeatMode;

	static {
		// Each store is wrapped on its own: a constant missing at run time throws
		// NoSuchFieldError, which is swallowed, its slot stays 0 and the remaining stores still
		// run.
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// PlayerState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
		$SwitchMap$com$mivorio$dev331365$app427688$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
		$SwitchMap$com$mivorio$dev331365$app427688$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev331365$app427688$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
