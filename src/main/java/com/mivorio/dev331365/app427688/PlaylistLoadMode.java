package com.mivorio.dev331365.app427688;

/**
 * How a playlist is loaded.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
