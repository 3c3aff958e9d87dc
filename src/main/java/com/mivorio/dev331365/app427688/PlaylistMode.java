package com.mivorio.dev331365.app427688;

/**
 * Order in which a playlist advances.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
