package com.mivorio.dev331365.app427688;

/**
 * A library of tracks, the owner of its TrackInfo records.
 */
final class Library {
}
