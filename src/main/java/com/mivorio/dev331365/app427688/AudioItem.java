package com.mivorio.dev331365.app427688;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its file, asset name or stream URL (the uri, also the cache key), its
 * texts and its kind.
 */
public final class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", RadioType.ASSET);

    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    private final String uri;
    private final String title;
    private final String description;
    private final RadioType type;

    public AudioItem(String uri, String title, String description, RadioType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** A sentinel that matches no track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe equality. */
    public static boolean areEqual(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.equals(b);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Tags are read on demand (track info), so the item itself holds none: its title is its name,
     * not a song title.
     */
    public String getSongTitle() {
        return "";
    }

    public String getArtist() {
        return "";
    }

    public String getAlbum() {
        return "";
    }

    public String getYear() {
        return "";
    }

    public String getGenre() {
        return "";
    }

    public RadioType getType() {
        return type;
    }

    public boolean isAsset() {
        return type == RadioType.ASSET;
    }

    /** Only remote files can be downloaded into the cache. */
    public boolean isCacheable() {
        return type == RadioType.FILE;
    }

    /** Remote tracks add their URL to the now-playing and share texts. */
    public boolean shouldShareUri() {
        return type != RadioType.ASSET;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AudioItem))
            return false;
        AudioItem item = (AudioItem) other;
        return uri.equals(item.uri) && type == item.type && String.valueOf(title).equals(String.valueOf(item.title));
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
    }
}
