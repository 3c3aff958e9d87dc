package com.mivorio.dev331365.app427688;

/**
 * Formats a position in milliseconds as "m:ss".
 */
final class TimeFormatter {
    static String format(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        int rest = seconds % 60;
        return (seconds / 60) + (rest < 10 ? ":0" : ":") + rest;
    }
}
