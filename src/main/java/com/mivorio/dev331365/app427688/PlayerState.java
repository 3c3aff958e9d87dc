package com.mivorio.dev331365.app427688;

/**
 * What AudioService is doing; its name travels in the STATE extra.
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
