/*
 * Round-trips a Playlist through a private JSON file in the app's files. save writes the tracks,
 * modes, current index, player state and a fresh timestamp, and load parses the same keys back
 * into a new Playlist. state moves from RUNNING to FINISHED or FAILED. A JSON error is rethrown as
 * IOException after state is marked FAILED.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A playlist saved as JSON in the app's files, with the time it was saved.
 */
final class PlaylistFile {
    /**
     * Package-visible and volatile. load's read loop checks it between reads, so a change made
     * from another thread ends a load early.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the playlist was saved, in milliseconds. */
    long timestamp;
    private Playlist playlist;

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file; a missing one throws FileNotFoundException.
     */
    void load(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        FileInputStream in;
        try {
            in = context.openFileInput(fileName);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop.
            for (int n = in.read(buffer); n > 0 && state == TaskState.RUNNING; n = in.read(buffer))
                bytes.write(buffer, 0, n);
            // If state changed during the read, this returns without an exception, keeps the
            // previous playlist and leaves state as the other thread set it.
            if (state != TaskState.RUNNING)
                return;
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // The keys must match those save writes. A missing key throws JSONException, which
            // becomes an IOException.
            timestamp = json.getLong("timestamp");
            JSONArray array = json.getJSONArray("tracks");
            ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject track = array.getJSONObject(i);
                tracks.add(new AudioItem(track.getString("uri"), track.getString("title"), track.getString("description"),
                        RadioType.valueOf(track.getString("type"))));
            }
            playlist = new Playlist(json.getString("path"), json.getString("owner"), PlaylistLoadMode.valueOf(json.getString("loadMode")),
                    PlaylistMode.valueOf(json.getString("playlistMode")), RepeatMode.valueOf(json.getString("repeatMode")), tracks);
            // Goes through setCurrentIndex, so a stored index outside the tracks becomes -1.
            playlist.setCurrentIndex(json.getInt("currentIndex"));
            playlist.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Unreadable playlist file " + fileName, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } finally {
            // Closes the file on every path after it opened, including the early return.
            in.close();
        }
    }

    void save(Context context, String fileName) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONArray tracks = new JSONArray();
            // Needs a playlist from the constructor or an earlier load. One made with the empty
            // constructor has none.
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name()));
            }
            // The timestamp is updated before writing, so it changes even if the write then fails.
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject().put("timestamp", timestamp).put("path", playlist.getFolder())
                    .put("owner", playlist.getOwner()).put("loadMode", playlist.getLoadMode().name())
                    .put("playlistMode", playlist.getPlaylistMode().name()).put("repeatMode", playlist.getRepeatMode().name())
                    .put("currentIndex", playlist.getCurrentIndex()).put("playerState", playlist.getPlayerState().name())
                    .put("tracks", tracks);
            // MODE_PRIVATE replaces any existing file with the same name.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Playlist not saved to " + fileName, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    Playlist getPlaylist(Context context) {
        return playlist;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
