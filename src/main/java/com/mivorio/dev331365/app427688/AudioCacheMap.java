/*
 * Holds the audio cache index as a map from track id to CacheItem. It has two serial forms with
 * the same field order: a Parcel for passing between components and a DataOutputStream for the
 * index file. Setters create entries on demand, while getters fall back to an empty CacheItem so
 * lookups never add entries. Of all updates, only status changes reach the listener.
 */
package com.mivorio.dev331365.app427688;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache's index in memory. Files go to the app's folder on external storage.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    /**
     * Used by findCachedFile only for its path helpers, which read no entries.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

    /**
     * HashMap order is not fixed, so both writers may emit entries in any order; readers rely only
     * on the leading count.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private AudioCacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel in) {
        // Fields are read in the order writeToParcel writes them: id, status name, available as an
        // int, progress, path.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = new CacheItem();
            String id = in.readString();
            // valueOf throws on an unknown name, which aborts the read.
            item.status = DownloadStatus.valueOf(in.readString());
            item.available = in.readInt() != 0;
            item.progress = in.readInt();
            item.filePath = in.readString();
            items.put(id, item);
        }
    }

    /**
     * Reads an index written by writeTo, e.g. from the cache index file.
     */
    AudioCacheMap(DataInputStream in) throws IOException {
        // Same order as writeTo; a count of 0 or below reads nothing.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = new CacheItem();
            String id = in.readUTF();
            item.status = DownloadStatus.valueOf(in.readUTF());
            item.available = in.readBoolean();
            item.progress = in.readInt();
            item.filePath = in.readUTF();
            items.put(id, item);
        }
    }

    /**
     * Writes the entries field by field (a Parcel's own bytes are not meant to be kept).
     */
    void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeUTF(entry.getValue().status.name());
            out.writeBoolean(entry.getValue().available);
            out.writeInt(entry.getValue().progress);
            // writeUTF rejects null, so every entry needs a non-null filePath before the index is
            // written.
            out.writeUTF(entry.getValue().filePath);
        }
        // Flushes buffered bytes to the underlying stream; closing it stays with the caller.
        out.flush();
    }

    /**
     * Creates the entry on first write, so every setter works for an id not seen before.
     */
    private CacheItem entry(String id) {
        CacheItem item = items.get(id);
        if (item == null) {
            item = new CacheItem();
            items.put(id, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String id) {
        CacheItem item = items.get(id);
        // An unknown id gets CacheItem.empty() instead of null and is not added to the map.
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public String getCacheDirPath() {
        // A fixed folder under the external storage root, not derived from any context.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev331365.app427688/cache/audio").getPath();
    }

    @Override
    public void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String id, int progress) {
        entry(id).progress = progress;
    }

    @Override
    public void setProgressStatus(String id, int progress, DownloadStatus status) {
        // Progress is set first, so a listener told of the status change already sees the new
        // progress through getItem.
        setProgress(id, progress);
        setStatus(id, status);
    }

    /**
     * Sets the status; the listener hears of real changes only.
     */
    @Override
    public void setStatus(String id, DownloadStatus status) {
        CacheItem item = entry(id);
        // Setting the same status twice notifies only once.
        if (item.status != status) {
            item.status = status;
            if (listener != null)
                listener.onStatusChanged(id, status);
        }
    }

    @Override
    public void setFilePath(String id, String path) {
        entry(id).filePath = path;
    }

    @Override
    public void setAvailable(String id, boolean value) {
        entry(id).available = value;
    }

    @Override
    public boolean hasItem(String id) {
        return items.containsKey(id);
    }

    /** Whether the track's download finished and its file is kept. */
    @Override
    public boolean isDownloaded(String id) {
        return getItem(id).available;
    }

    @Override
    public DownloadStatus getStatus(String id) {
        return getItem(id).status;
    }

    @Override
    public String getFilePath(String id) {
        return getItem(id).filePath;
    }

    /**
     * The file name for a track: a hash of its URL (to keep names apart) and the URL's last part.
     */
    @Override
    public String getFileName(String id) {
        // Example: id music/track 1.mp3 has the last part track 1.mp3, which becomes track_1.mp3.
        // An id with no slash gives index -1 + 1 = 0, so the whole id is used.
        String name = id.substring(id.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // toHexString prints a negative hash in two's complement, for example -1 as ffffffff, so
        // no minus sign appears.
        return Integer.toHexString(id.hashCode()) + "_" + name;
    }

    @Override
    public String allocateFilePath(String id) {
        // Only builds the path; no file or folder is created.
        return new File(getCacheDirPath(), getFileName(id)).getPath();
    }

    /**
     * The cached file of a track, or null when the cache holds none.
     */
    static File findCachedFile(String id) {
        File file = new File(EMPTY.allocateFilePath(id));
        // isFile is false both for a missing path and for a directory.
        return file.isFile() ? file : null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        Iterator<Map.Entry<String, CacheItem>> entries = items.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, CacheItem> entry = entries.next();
            out.writeString(entry.getKey());
            out.writeString(entry.getValue().status.name());
            // available goes out as 1 or 0, and the Parcel constructor reads it back with != 0.
            out.writeInt(entry.getValue().available ? 1 : 0);
            out.writeInt(entry.getValue().progress);
            out.writeString(entry.getValue().filePath);
        }
    }
}
