package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's tracks with the current track, the play order and repeat modes and the player state.
 * The path ("RadioN/radio_playlist_...") names the station list and is its asset folder.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    private static final Random random = new Random();

    final String path;
    final String owner;
    final PlaylistLoadMode loadMode;
    private final ArrayList<AudioItem> items;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private int currentIndex = -1;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String path, String owner, PlaylistLoadMode loadMode, PlaylistMode playlistMode, RepeatMode repeatMode, List<AudioItem> items) {
        this.path = path;
        this.owner = owner;
        this.loadMode = loadMode;
        this.playlistMode = playlistMode;
        this.repeatMode = repeatMode;
        this.items = new ArrayList<AudioItem>(items);
    }

    Playlist(Parcel in, byte marker) {
        this(in.readString(), in.readString(), PlaylistLoadMode.valueOf(in.readString()), PlaylistMode.valueOf(in.readString()),
                RepeatMode.valueOf(in.readString()), in.createTypedArrayList(AudioItem.CREATOR));
        currentIndex = in.readInt();
        playerState = PlayerState.valueOf(in.readString());
    }

    /**
     * Whether the track arrays hold a station playlist, which the playlist manager expands.
     */
    static boolean isExpandable(Context context, int typesId, int filesId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesId);
        for (int i = 0; i < types.length; i++) {
            if (RadioType.valueOf(types[i]) == RadioType.PLAYLIST)
                return true;
        }
        return false;
    }

    String getFolder() {
        return path;
    }

    String getOwner() {
        return owner;
    }

    PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The track's uri, which is also its cache key. */
    String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? "" : item.getUri();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri))
                return i;
        }
        return -1;
    }

    /**
     * Moves to the track to play next and returns false when there is none. When a track ends,
     * ONE_TRACK repeats it; past the last track only ALL_TRACKS (or a manual move) wraps round.
     * SHUFFLE picks another track at random.
     */
    boolean next(TrackAdvanceReason reason) {
        if (items.isEmpty())
            return false;
        if (reason == TrackAdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
            return true;
        if (playlistMode == PlaylistMode.SHUFFLE && items.size() > 1) {
            int index = random.nextInt(currentIndex == -1 ? items.size() : items.size() - 1);
            currentIndex = currentIndex != -1 && index >= currentIndex ? index + 1 : index;
            return true;
        }
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        if (reason == TrackAdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves to the previous track, from the first to the last.
     */
    boolean previous() {
        if (items.isEmpty())
            return false;
        currentIndex = currentIndex > 0 ? currentIndex - 1 : items.size() - 1;
        return true;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlayerState state) {
        playerState = state == null ? PlayerState.Stopped : state;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * Whether other holds the same station list (same path), e.g. the one the service plays.
     */
    boolean matches(Playlist other) {
        return other != null && path.equals(other.path);
    }

    /**
     * The very same list: same station and same tracks.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Playlist && matches((Playlist) other) && items.equals(((Playlist) other).items);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(owner);
        out.writeString(loadMode.name());
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
        out.writeTypedList(items);
        out.writeInt(currentIndex);
        out.writeString(playerState.name());
    }
}
