/*
 * Holds six tag strings read from a track, with a shared empty instance built by MetadataBuilder.
 * Only artist, album and year have getters; title, duration and genre are package-visible fields.
 */
package com.mivorio.dev331365.app427688;

/**
 * Tags read from a track; missing ones are "".
 */
public final class TrackInfo2 {
    /**
     * Built once when the class loads, so empty() returns the same object on every call.
     */
    private static final TrackInfo2 EMPTY = new MetadataBuilder().build();
    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo2(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The one instance that stands for "no tags". */
    public static TrackInfo2 empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
