package com.mivorio.dev331365.app427688;

/**
 * The cache settings. The app offers no screen to change them, so they hold their defaults.
 */
final class AppSettings {
    /** Cached entries whose file has gone are dropped from the index. */
    static boolean shouldDeleteUnused() {
        return true;
    }

    /** Queued tracks are not fetched in the background for offline use. */
    static boolean shouldKeepOffline() {
        return false;
    }
}
