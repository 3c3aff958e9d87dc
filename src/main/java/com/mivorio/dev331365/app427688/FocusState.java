package com.mivorio.dev331365.app427688;

/**
 * The audio focus AudioService holds.
 */
public enum FocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
