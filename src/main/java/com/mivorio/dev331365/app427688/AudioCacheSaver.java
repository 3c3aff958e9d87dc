/*
 * Saves an AudioCacheMap sent in an intent to a private app file on the IntentService worker
 * thread, then broadcasts the result. The file name comes in AudioCacheService.EXTRA_FILENAME and
 * the map in the AUDIO_CACHE extra. The reply action is BROADCAST_PREFIX plus SAVED or ERROR, and
 * it echoes the file name so a listener can match the reply to its request.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache index it is handed to a file in the app's files, off the main thread.
 */
public class AudioCacheSaver extends IntentService {
    static final String BROADCAST_PREFIX = "com.mivorio.dev331365.app427688.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev331365.app427688.extra.AUDIO_CACHE");
        // The result stays ERROR when either extra is missing or an IOException occurs, so a reply
        // is still broadcast in those cases.
        String result = "ERROR";
        if (fileName != null && cache != null) {
            try {
                FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
                try {
                    cache.writeTo(new DataOutputStream(out));
                } finally {
                    // Closing in finally releases the file even when writeTo throws; that
                    // IOException still reaches the catch, and SAVED is never set.
                    out.close();
                }
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent(BROADCAST_PREFIX + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        sendBroadcast(reply);
    }
}
