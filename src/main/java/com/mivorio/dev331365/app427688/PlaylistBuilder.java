/*
 * Collects settings through chained setters and tracks through setTracks or expand, then build
 * makes a Playlist from them. tracks only grows, so calling both adds both sets of tracks in call
 * order. state is volatile and is shared between the thread running expand and the one calling
 * cancel. expand rechecks it before each entry, and build returns null once it is FAILED or
 * CANCELLED. fetch reads station playlists over HTTP, and addStreams turns their bodies into
 * STREAM items.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds a Playlist, either from a screen's track arrays or, in a playlist manager, by expanding
 * them: each station playlist entry (.pls, .m3u) is replaced by the streams it lists. Expanding
 * can be cancelled from another thread.
 */
final class PlaylistBuilder {
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
    private String path = "";
    private String owner = "";
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Volatile because cancel and the status checks may run on a different thread from expand.
     */
    private volatile TaskState state = TaskState.PENDING;

    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        loadMode = mode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    /**
     * Adds the tracks of the four index-aligned arrays as they are.
     */
    PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        // The loop runs over files.length, so each other array must be at least as long. An
        // unknown type name makes RadioType.valueOf throw.
        String[] files = res.getStringArray(filesId);
        String[] titles = res.getStringArray(titlesId);
        String[] descriptions = res.getStringArray(descriptionsId);
        String[] types = res.getStringArray(typesId);
        for (int i = 0; i < files.length; i++)
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], RadioType.valueOf(types[i])));
        return this;
    }

    /**
     * Adds the tracks, fetching each station playlist and adding its streams in its place. A
     * station that can't be read fails the whole expansion.
     */
    PlaylistBuilder expand(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Locked together with cancel, so a cancel made before this point is not overwritten by
        // RUNNING. A later cancel is picked up by the loop condition.
        synchronized (this) {
            if (state == TaskState.CANCELLED)
                return this;
            state = TaskState.RUNNING;
        }
        try {
            // The condition is checked before each entry. A cancel during a fetch takes effect
            // once that fetch returns.
            for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
                RadioType type = RadioType.valueOf(types[i]);
                if (type == RadioType.PLAYLIST)
                    addStreams(fetch(files[i]), titles[i], descriptions[i]);
                else
                    tracks.add(new AudioItem(files[i], titles[i], descriptions[i], type));
            }
            // FINISHED is set only if still RUNNING, so a cancel during the last entry stays
            // CANCELLED.
            if (state == TaskState.RUNNING)
                state = TaskState.FINISHED;
        } catch (IOException e) {
            // Tracks added before the failure stay in the list, but build returns null.
            state = TaskState.FAILED;
        }
        return this;
    }

    /**
     * Adds the streams of a .pls (FileN=/TitleN=) or .m3u (one URL a line) body; other lines are
     * skipped.
     */
    void addStreams(String body, String title, String description) {
        // Splits on both LF and CRLF line ends.
        String[] lines = body.split("\r?\n");
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int eq = line.indexOf('=');
            // A line starting with "File" in any case and holding '=' yields the URL after the
            // '='. Its name is left null until a Title line fills it.
            if (line.regionMatches(true, 0, "File", 0, 4) && eq > 0) {
                urls.add(line.substring(eq + 1).trim());
                names.add(null);
            } else if (line.regionMatches(true, 0, "Title", 0, 5) && eq > 0 && !names.isEmpty()) {
                names.set(names.size() - 1, line.substring(eq + 1).trim());
            } else if (line.matches("[A-Za-z][A-Za-z0-9+.-]*://\\S+")) {
                urls.add(line);
                names.add(null);
            }
        }
        for (int i = 0; i < urls.size(); i++) {
            // For a station titled "Jazz" with two unnamed URLs, the names are "Jazz 1" and "Jazz
            // 2". A single unnamed URL is just "Jazz". A body with no URLs adds nothing.
            String name = names.get(i) != null ? names.get(i) : urls.size() > 1 ? title + " " + (i + 1) : title;
            tracks.add(new AudioItem(urls.get(i), name, description, RadioType.STREAM));
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Any status other than 200 throws, which expand turns into FAILED.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            // The body is decoded as UTF-8 and rebuilt with '\n' line ends.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                body.append(line).append('\n');
            return body.toString();
        } finally {
            // Disconnects on success and on every error path.
            connection.disconnect();
        }
    }

    void cancel() {
        // Shares the lock with expand's start check.
        synchronized (this) {
            state = TaskState.CANCELLED;
        }
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Returns the playlist, or null when an expansion failed or was cancelled.
     */
    Playlist build() {
        // PENDING still builds, so a builder filled only through setTracks, which never changes
        // state, returns its playlist.
        if (state == TaskState.FAILED || state == TaskState.CANCELLED)
            return null;
        return new Playlist(path, owner, loadMode, playlistMode, repeatMode, tracks);
    }
}
