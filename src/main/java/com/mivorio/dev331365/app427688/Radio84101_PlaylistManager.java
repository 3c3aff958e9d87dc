/*
 * Queues playlist load, expand and save requests onto an IntentService worker thread, one at a
 * time, and announces each result by broadcast. Loading reads a PlaylistFile and refuses it when
 * it is older than a maximum age. Expanding rebuilds the current playlist through PlaylistBuilder
 * from four string-array resources and can save the result. Saving writes the current playlist
 * through a fresh PlaylistFile. The playlist lives in a static field shared by every instance, and
 * every status change is committed to private SharedPreferences for the static query methods.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio84101_PlaylistManager extends IntentService {
    /**
     * Request actions. onHandleIntent ignores unrecognised ones, and CANCEL acts in onStartCommand
     * rather than from the queue.
     */
    static final String ACTION_LOAD = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.action.CANCEL";

    /**
     * Result broadcasts, all sent with CATEGORY_DEFAULT. NOT_LOADED and ERROR include the status
     * name current when they are sent.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used by both requests and broadcasts. The resource id extras fall back to 0.
     */
    static final String EXTRA_STATUS = "com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file storing the last status, so getStatus can be called with any context.
     */
    private static final String PREFS_NAME = "com.mivorio.dev331365.app427688.Radio84101.PlaylistManager";
    private static final String STATUS_PREFS_KEY = "STATUS";

    /**
     * Static, so it survives this instance. It is overwritten by a successful load or expand, or
     * by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Builder for the running or last expand. It is volatile because both the main and worker
     * threads touch it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Store for the running or last load or save, likewise read from the main thread to cancel.
     */
    private volatile PlaylistFile fileStore;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Only ever set to true here, so after a CANCEL it remains set for every later intent this
     * instance handles.
     */
    private volatile boolean cancelled;
    /**
     * Kept in step with preferences by setStatus. Broadcasts take their status extra from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio84101_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio84101_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On the main thread, so a cancel lands while the worker may still be busy instead of
        // waiting behind it.
        if (null != intent) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != fileStore) {
                    // Changes the store's state field directly, which the load path sees through
                    // isCancelled once load returns.
                    fileStore.state = TaskState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                // Requests a stop; onDestroy then cancels any store or builder still pending or
                // running.
                stopSelf();
            }
        }
        // The intent is still queued, CANCEL included, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Committed before any work so isBusyLoading is true throughout.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 86,400,000 ms, one day, computed in int without overflow. A value
                // of 0 or below turns the age check off.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                // A missing or empty filename ends at once with ERROR_LOADING and an error
                // broadcast.
                if ((null == filename) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel from the flag, the store or the builder takes precedence over any
                    // playlist that was read.
                    if (cancelled || ((null != fileStore) && (fileStore.isCancelled())) || ((null != expander) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (null != playlist) {
                        if (null != playlist) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful load swaps the static playlist; other outcomes
                            // keep the previous one.
                            currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // No playlist and no cancel. The status extra gives STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING if load ended failed without throwing.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                // Captured once, so the expand uses a single playlist even if the static field is
                // reassigned meanwhile.
                Playlist oldPlaylist = currentPlaylist;
                if (null != oldPlaylist) {
                    playlistId = oldPlaylist.getFolder();
                    // getStringArray throws Resources.NotFoundException for an id that isn't a
                    // string-array resource, and the default 0 is such an id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean persist = false;
                    // Only the empty string blocks persist. With a null filename, persist can be
                    // true and savePlaylist then reports ERROR_SAVING.
                    if (!("".equals(filename))) {
                        persist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist playlist = null;
                    // A cancel received earlier stops here before a builder is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getFolder());
                    } else if (null != oldPlaylist) {
                        Resources resources = getResources();
                        if (null != resources) {
                            // Published in the field before expand runs, so onStartCommand or
                            // onDestroy can cancel it mid-expand.
                            expander = new PlaylistBuilder(this);
                            if (null != expander) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Folder, load mode, playlist mode, repeat mode and owner carry
                                // over from the old playlist; the arrays supply the tracks.
                                playlist = expander.setPath(oldPlaylist.getFolder()).setLoadMode(oldPlaylist.getLoadMode()).setPlaylistMode(oldPlaylist.getPlaylistMode()).setRepeatMode(oldPlaylist.getRepeatMode()).setOwner(oldPlaylist.getOwner()).expand(fileNames, trackTitles, trackDescriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that reached the builder during expansion is reported with the
                    // folder captured beforehand.
                    if ((null != expander) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (null != playlist) {
                        // Status and the static playlist change before the broadcast, so receivers
                        // reading them see the expanded state.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != playlist) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getFolder());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // The save comes after the EXPANDED broadcast, which reaches receivers
                        // ahead of SAVED or ERROR.
                        if (persist) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        // Reached only when the flag is clear. After the early cancel branch,
                        // playlist is null and the flag is set, so status stays
                        // CANCELLED_EXPANDING with no second error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist, so the error names neither a file nor a
                    // playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This takes whatever playlist is current when the worker reaches the intent.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel action is handled in onStartCommand()
            }
        }
    }

    /**
     * Yields the stored playlist only when it loaded within maxAgeMillis. Otherwise it returns
     * null and the reason is in status. The store is replaced first so a cancel hits this load.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new PlaylistFile();
        if (null != fileStore) {
            try {
                // Sampled before reading, so the load's own duration isn't added to the age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // Cancelled or failed without an exception: no status is set here, and null is
                // returned.
                if (!(fileStore.isCancelled() || fileStore.isFailed())) {
                    long ageMillis = now - fileStore.timestamp;
                    // Example: with maxAge 60,000 and a timestamp 100,000 ms before now, the age
                    // of 100,000 exceeds it and the result is STALE. A future timestamp makes the
                    // age negative, which is also STALE. A maxAge of 0 or below accepts any age as
                    // FRESH.
                    if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Ordered before the IOException catch because FileNotFoundException extends it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Gives UNKNOWN when nothing was stored. valueOf throws IllegalArgumentException if the stored
     * name matches no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final String PREFS_KEY = STATUS_PREFS_KEY;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((null != prefs) && (prefs.contains(PREFS_KEY))) {
            String statusStr = prefs.getString(PREFS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. A save that completes
     * gives SAVED and its broadcast; an IOException is printed and ends as ERROR_SAVING. Other
     * exceptions aren't caught.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((null == playlist) || (null == filename) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // A new store for this save. While the status is SAVING, onDestroy doesn't flag it, though
        // onStartCommand's cancel still does.
        fileStore = new PlaylistFile(playlist);
        if (null == fileStore) {
            return;
        }
        try {
            fileStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent playlistSavedIntent = new Intent();
            playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(playlistSavedIntent);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // Updated before the commit so the next broadcast uses it. commit blocks until the value
        // is written.
        this.status = status;
        final String PREFS_KEY = STATUS_PREFS_KEY;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(PREFS_KEY,  status.name());
                editor.commit();
            }
        }
    }

    /**
     * Always includes the status. Null filename or id values are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        // True only while an expand is recorded in preferences.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isBusyLoading(ContextWrapper context) {
        // An expand counts as busy loading because it replaces the current playlist.
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isBusySaving(ContextWrapper context) {
        // An expand counts as busy saving because it can finish with a save.
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onDestroy() {
        // A store that is pending or running is flagged cancelled unless the status is SAVING.
        if ((status != PlaylistStatus.SAVING) && (null != fileStore) && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        // A pending or running builder is cancelled.
        if ((null != expander) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }
}
