/*
 * Processes playlist requests serially on the IntentService worker thread. LOAD reads a stored
 * playlist file and discards it when it exceeds a maximum age. EXPAND builds a fresh playlist from
 * four string-array resources, taking the folder, modes and owner from the current playlist. SAVE
 * writes the current playlist to a named file. A static current playlist carries results from LOAD
 * and EXPAND to later EXPAND and SAVE requests, and each stage records its status in a field and
 * in private preferences read by the static is* helpers. Results are broadcast, and CANCEL acts
 * immediately in onStartCommand.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio84095_PlaylistManager extends IntentService {

    /**
     * A static field, so it is shared across instances in the process and survives service
     * destruction; it holds the template for EXPAND and the playlist that SAVE writes.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Hold the file task and builder of the current job; volatile because the main thread reads
     * them in onStartCommand and onDestroy while the worker thread assigns them.
     */
    private volatile PlaylistFile store = null;
    private volatile PlaylistBuilder builder = null;
    /**
     * Tracks the last value given to setStatus; the broadcasts read it as their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL sets it and nothing resets it, so afterwards every LOAD and EXPAND this
     * instance handles ends as cancelled.
     */
    private volatile boolean cancelRequested;

    public Radio84095_PlaylistManager() {
        super("Radio84095_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress keeps its state, since status is SAVING; running or pending loads and
        // builds are marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((store != null) && (store.isRunning() || store.isPending())) store.state = TaskState.CANCELLED;
        }
        if (builder != null) {
            if (builder.isRunning() || builder.isPending()) builder.cancel();
        }
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back a playlist only when the store loads without cancel or failure and the file is
     * young enough, setting FRESH. Otherwise it returns null with STALE, NOT_FOUND or
     * ERROR_LOADING, or leaves status as it was when the store reports cancel or failure.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // The clock is read before loading, so the read time is not counted in the age.
                long now = System.currentTimeMillis();
                store.load(this, fileName);
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // For a one-day limit of 86,400,000 ms, an age of 90,000,000 ms gives STALE
                    // and an age of 3,600,000 ms loads the playlist. A negative age, from a
                    // timestamp later than now, is also STALE, and a limit of 0 or below disables
                    // the check.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it has to be caught first; a
                // missing file becomes NOT_FOUND and is not logged.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the status last committed by setStatus, so progress can be queried from anywhere
     * with a context; UNKNOWN when none has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        SharedPreferences settings;
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Has to match the preferences name in setStatus, or every read returns UNKNOWN.
        settings = context.getSharedPreferences("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Null playlist, null name or empty name: ERROR_SAVING plus an error broadcast. Otherwise a
     * new PlaylistFile writes the playlist, then SAVED and PLAYLIST_SAVED with the name follow, or
     * ERROR_SAVING and an error broadcast if an IOException is thrown.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null) || (fileName == null) || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so CANCEL can reach the save task; onDestroy leaves it alone
            // because status is SAVING.
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                    store.save(this, fileName);
                    // Committing SAVED before broadcasting means a receiver calling readStatus
                    // already sees it.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(Radio84095_PlaylistManager.BroadcastAction.Playlist_Saved);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistFileName, fileName);
                    this.sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Writes the field and the stored STATUS name together; commit is synchronous, so the value is
     * stored before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences savedPlaylistPrefs;
        savedPlaylistPrefs = getSharedPreferences("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager", Context.MODE_PRIVATE);
        if (savedPlaylistPrefs != null) {
            SharedPreferences.Editor editor = savedPlaylistPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Must follow setStatus, since the status extra comes from the field; the name and id extras
     * appear only when non-null, so receivers must not rely on them.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Radio84095_PlaylistManager.BroadcastAction.Playlist_Status_Error);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistStatus, status.name());
        if (fileName != null) intent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistFileName, fileName);
        if (playlistId != null) intent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistId, playlistId);
        this.sendBroadcast(intent);
    }

    /**
     * Called on the main thread for each start request before the intent is queued, so CANCEL can
     * affect a job already running on the worker thread. It sets the flag, marks the tasks
     * cancelled and calls stopSelf, and the CANCEL intent still goes to super.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (Action.CANCEL.equals(action)) {
                cancelRequested = true;
                if (store != null) store.state = TaskState.CANCELLED;
                if (builder != null) builder.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles one queued intent by action on the worker thread. Every branch first records its
     * in-progress status for the is* helpers. LOAD, EXPAND and SAVE each send one outcome
     * broadcast, and EXPAND sends an extra one when it also saves.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        Resources res;
        String fileName;
        String playlistId;
        Playlist playlist = null;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        String[] files;
        String[] titles;
        String[] descriptions;
        String[] trackTypes;
        boolean saveAfterExpanding;

        if (intent != null) {
            action = intent.getAction();

            if (Action.LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistFileName);
                // Defaults to 86,400,000 ms, one day; 24*60*60*1000 stays within int range before
                // widening to long.
                long maxAgeMillis = intent.getLongExtra(Radio84095_PlaylistManager.PlaylistMgrTags.MaxAge, 24*60*60*1000);
                if ((fileName != null) && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Checked after the load, so a CANCEL arriving during it reports
                    // CANCELLED_LOADING even when a playlist was read; a non-null builder here
                    // comes from an earlier EXPAND.
                    if (cancelRequested || ((store != null) && store.isCancelled()) || ((builder != null) && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent responseIntent = new Intent();
                                responseIntent.setAction(Radio84095_PlaylistManager.BroadcastAction.Playlist_Loaded);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored so EXPAND can use it as a template and SAVE can write it.
                                setCurrentPlaylist(playlist);
                                responseIntent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistFileName, fileName);
                                this.sendBroadcast(responseIntent);
                            }
                        } else {
                            // If nothing was cancelled, a null playlist comes with STALE,
                            // NOT_FOUND or ERROR_LOADING, or LOADING when the store reported
                            // failure; receivers read the reason from the status extra.
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(Radio84095_PlaylistManager.BroadcastAction.Playlist_Not_Loaded);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            responseIntent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistStatus, status.name());
                            responseIntent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistFileName, fileName);
                            this.sendBroadcast(responseIntent);
                        }
                    }
                } else {
                    // A missing or empty name fails before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (Action.EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist there is no folder, modes or owner to copy, so EXPAND
                // needs an earlier LOAD, EXPAND or setCurrentPlaylist.
                Playlist templatePlaylist = getCurrentPlaylist();
                if (templatePlaylist != null) {
                    // Remembered so the error broadcasts below can carry the folder when no
                    // playlist results.
                    playlistId = templatePlaylist.getFolder();
                    // Missing resource id extras read as 0.
                    filesResId = intent.getIntExtra(Radio84095_PlaylistManager.PlaylistMgrTags.FilesStringArrayId, 0);
                    titlesResId = intent.getIntExtra(Radio84095_PlaylistManager.PlaylistMgrTags.TitlesStringArrayId, 0);
                    descriptionsResId = intent.getIntExtra(Radio84095_PlaylistManager.PlaylistMgrTags.DescriptionsStringArrayId, 0);
                    trackTypesResId = intent.getIntExtra(Radio84095_PlaylistManager.PlaylistMgrTags.TrackTypesStringArrayId, 0);
                    fileName = intent.getStringExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistFileName);
                    // Needs a non-empty name and the flag; a null name gets past the first test
                    // but then fails in savePlaylist with ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra(Radio84095_PlaylistManager.PlaylistMgrTags.SaveAfterExpanding, false);
                    // Catches a CANCEL that came before this point; one that arrives during the
                    // build shows up in builder.isCancelled below.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templatePlaylist.getFolder());
                    } else {
                        if (templatePlaylist != null) {
                            res = this.getResources();
                            if (res != null) {
                                // Placed in the field before building, so the main thread can
                                // cancel it while it runs.
                                builder = new PlaylistBuilder(this);
                                if (builder != null) {
                                    files = res.getStringArray(filesResId);
                                    titles = res.getStringArray(titlesResId);
                                    descriptions = res.getStringArray(descriptionsResId);
                                    trackTypes = res.getStringArray(trackTypesResId);
                                    // Copies the template's path, modes and owner onto the
                                    // builder, then expand takes the four arrays and build returns
                                    // the result.
                                    playlist = builder.setPath(templatePlaylist.getFolder()).setLoadMode(templatePlaylist.getLoadMode()).setPlaylistMode(templatePlaylist.getPlaylistMode()).setRepeatMode(templatePlaylist.getRepeatMode()).setOwner(templatePlaylist.getOwner()).expand(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported by the cancel check above.
                    } else if ((builder != null) && builder.isCancelled()) {
                        // A cancelled build counts as cancelled even if build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent responseIntent = new Intent();
                                responseIntent.setAction(Radio84095_PlaylistManager.BroadcastAction.Playlist_Expanded);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The new playlist becomes current, so the next EXPAND uses it as
                                // template and SAVE writes it.
                                setCurrentPlaylist(playlist);
                                responseIntent.putExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistId, playlist.getFolder());
                                this.sendBroadcast(responseIntent);
                            }
                            // Saving comes after PLAYLIST_EXPANDED is sent, and status ends as
                            // SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) savePlaylist(playlist, fileName);
                        } else {
                            // Reached when resources or the builder were missing or build gave
                            // null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (Action.SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Writes the current playlist; if there is none, savePlaylist reports
                // ERROR_SAVING.
                playlist = Radio84095_PlaylistManager.this.getCurrentPlaylist();
                fileName = intent.getStringExtra(Radio84095_PlaylistManager.PlaylistMgrTags.PlaylistFileName);
                savePlaylist(playlist, fileName);
            } else if (Action.CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * These read the stored status rather than the field, so any component can call them, even
     * when no instance is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Extra keys for requests and replies; both sides must use these strings exactly.
     */
    public static class PlaylistMgrTags {
        static final String PlaylistId = "com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID";
        static final String PlaylistFileName = "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME";
        static final String FilesStringArrayId = "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID";
        static final String TitlesStringArrayId = "com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID";
        static final String DescriptionsStringArrayId = "com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String TrackTypesStringArrayId = "com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        static final String PlaylistStatus = "com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS";
        static final String SaveAfterExpanding = "com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        static final String MaxAge = "com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS";
    }

    /**
     * Request actions: LOAD, EXPAND and SAVE are handled in onHandleIntent, and CANCEL takes
     * effect in onStartCommand.
     */
    public static class Action {
        public static final String LOAD = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.action.LOAD";
        public static final String EXPAND = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.action.EXPAND";
        public static final String SAVE = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.action.SAVE";
        public static final String CANCEL = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.action.CANCEL";
    }

    /**
     * Broadcast actions sent by this service; each uses the default category, and the error and
     * not-loaded broadcasts include the status name.
     */
    public static class BroadcastAction {
        public static final String Playlist_Saved = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_SAVED";
        public static final String Playlist_Expanded = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        public static final String Playlist_Loaded = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_LOADED";
        public static final String Playlist_Not_Loaded = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        public static final String Playlist_Status_Error = "com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.ERROR";
    }
}
