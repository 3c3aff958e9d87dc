/*
 * A fluent builder in which each setter stores its value, turning null into "", and returns this
 * so the calls chain. A field that is never set stays "". build hands the six fields to TrackInfo2
 * in a fixed order.
 */
package com.mivorio.dev331365.app427688;

/**
 * Collects the tags of a track; a null tag becomes "".
 */
final class MetadataBuilder {
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    private static String text(String value) {
        return value == null ? "" : value;
    }

    MetadataBuilder title(String value) {
        title = text(value);
        return this;
    }

    MetadataBuilder artist(String value) {
        artist = text(value);
        return this;
    }

    MetadataBuilder album(String value) {
        album = text(value);
        return this;
    }

    MetadataBuilder year(String value) {
        year = text(value);
        return this;
    }

    MetadataBuilder duration(String value) {
        duration = text(value);
        return this;
    }

    MetadataBuilder genre(String value) {
        genre = text(value);
        return this;
    }

    /**
     * The argument order must match the TrackInfo2 constructor: title, artist, album, year,
     * duration, genre.
     */
    TrackInfo2 build() {
        return new TrackInfo2(title, artist, album, year, duration, genre);
    }
}
