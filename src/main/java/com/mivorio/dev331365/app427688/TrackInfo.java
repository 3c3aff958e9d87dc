/*
 * Per-track record owned by a Library. Its text fields start as empty strings, not null, and its
 * entries start as an empty ArrayList.
 */
package com.mivorio.dev331365.app427688;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {

    final Library owner;
    String album;
    String artist;
    List entries;
    String genre;
    String title;

    private TrackInfo(Library library) {
        this.owner = library;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.entries = new ArrayList();
    }

    /**
     * The byte argument is ignored; it only opens the private constructor to package code.
     */
    TrackInfo(Library library, byte b) {
        this(library);
    }
}
