/*
 * A background service that reads the cache index file named in the intent and answers with a
 * broadcast. The reply carries the same file name, plus the parcelled index when reading
 * succeeded.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache index file off the main thread and broadcasts it; a file not yet written
 * gives an empty index.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * LOADED or ERROR is appended to this prefix; receivers match on the full action.
     */
    static final String BROADCAST_PREFIX = "com.mivorio.dev331365.app427688.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = null;
        // With no file name, cache stays null and an ERROR broadcast is sent.
        if (fileName != null) {
            try {
                FileInputStream in = openFileInput(fileName);
                try {
                    cache = new AudioCacheMap(new DataInputStream(in));
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                // A missing file yields an empty index, reported as LOADED.
                cache = new AudioCacheMap();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent(BROADCAST_PREFIX + (cache != null ? "LOADED" : "ERROR"));
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name is echoed so a receiver can tell which index the reply is about.
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        if (cache != null)
            reply.putExtra("com.mivorio.dev331365.app427688.extra.AUDIO_CACHE", cache);
        sendBroadcast(reply);
    }
}
