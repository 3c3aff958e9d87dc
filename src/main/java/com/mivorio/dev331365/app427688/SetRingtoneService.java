/*
 * Handles each request on the IntentService worker thread. It reads the item, asset folder and
 * type extras, picks the matching public directory, copies the track's bytes there through open
 * and copy, and adds a media store entry flagged for that one type, which it then makes the
 * default. On API 29 and later the media store creates the entry and the bytes are streamed into
 * it; on earlier versions a file is written directly and then registered by its path. A reply
 * broadcast is sent at the end of every request, whatever happened.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification or alarm sound: copies its file (asset,
 * cached file or URL) to external storage, registers it with the media store and makes it the
 * default of that type. Replies with RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Shared prefix of the extra keys and the reply actions, so receivers listen for PREFIX +
     * RINGTONE_SET or PREFIX + ERROR.
     */
    static final String PREFIX = "com.mivorio.dev331365.app427688.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = (AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // Changes only once a media store entry exists and was made the default; a null item, a
        // live stream or any IO or runtime failure leaves ERROR.
        String result = "ERROR";
        // A live stream has no finite file to copy, so it is refused.
        if (item != null && !item.getType().isLiveStream()) {
            try {
                // Any type other than alarm or notification falls back to the ringtones directory,
                // which matches the TYPE_RINGTONE default used when the extra is missing.
                String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                        : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
                String uri = item.getUri();
                String name = uri.substring(uri.lastIndexOf('/') + 1);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
                // For the three known types exactly one of these three flags is true.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
                values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
                Uri sound;
                if (Build.VERSION.SDK_INT >= 29) {
                    // The media store owns shared storage: it is given the file's place and takes the bytes,
                    // once the source has opened, so a missing track adds no entry.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                    InputStream in = open(item, folder);
                    try {
                        sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                        if (sound != null) {
                            try {
                                copy(in, getContentResolver().openOutputStream(sound));
                            } catch (IOException | RuntimeException e) {
                                // The half-written entry is deleted before rethrowing, so a failed
                                // copy leaves no entry, and the outer catch turns the failure into
                                // ERROR.
                                getContentResolver().delete(sound, null, null);
                                throw e;
                            }
                        }
                    } finally {
                        // copy closes in itself; this close also covers a null insert, where copy
                        // never ran.
                        in.close();
                    }
                } else {
                    File dir = Environment.getExternalStoragePublicDirectory(directory);
                    // The result of mkdirs is ignored: if the directory can't be made, the
                    // FileOutputStream below throws and the request ends as ERROR.
                    dir.mkdirs();
                    File file = new File(dir, name);
                    // Here the bytes are written before any entry exists, so a source that fails
                    // to open stops the request before the insert.
                    copy(open(item, folder), new FileOutputStream(file));
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    // The content URI is picked from the file's path, so the entry lands on the
                    // volume that holds the file.
                    sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                }
                // A null insert ends as ERROR without throwing.
                if (sound != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                    result = "RINGTONE_SET";
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent(PREFIX + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(reply);
    }

    /**
     * Opens the track's bytes: the asset in the playlist folder, the cached copy, or the URL.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        // Tried in order: the asset, then a cached copy, then the network. An asset is read at
        // folder + "/" + uri, so folder "tracks" and uri "a.mp3" give "tracks/a.mp3".
        if (item.isAsset())
            return getAssets().open(folder + "/" + item.getUri());
        File cached = AudioCacheMap.findCachedFile(item.getUri());
        return cached != null ? new FileInputStream(cached) : new URL(item.getUri()).openStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at end of stream; with a non-empty buffer a read does not
            // return 0.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                out.write(buffer, 0, n);
        } finally {
            // Both streams are closed here even when a read or write throws, so callers hand over
            // ownership of both.
            in.close();
            out.close();
        }
    }
}
