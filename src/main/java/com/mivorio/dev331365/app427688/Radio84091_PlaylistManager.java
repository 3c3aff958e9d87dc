/*
 * Queues playlist load, save and expand requests onto the IntentService worker thread and answers
 * each with a broadcast carrying the file name or folder. Loading accepts a PlaylistFile result
 * only within a maximum age. Expanding feeds four string-array resources into a PlaylistBuilder
 * seeded from the current playlist and may save the result. Saving writes the current playlist
 * back. The current playlist is a static field filled by load and expand and read by save and
 * expand, and every status change is committed to private preferences that the static query
 * methods read. Cancel requests are acted on in onStartCommand before queuing.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio84091_PlaylistManager extends IntentService {

	// Action constants
	private static final String ACTION_LOAD = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.action.CANCEL";
	
	// Broadcast constants
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager.broadcast.ERROR";
	
	// Extra constants
	private static final String EXTRA_FILENAME = "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Preference constants
	private static final String PREFS_NAME = "com.mivorio.dev331365.app427688.Radio84091.PlaylistManager";
	/**
	 * The single preference key; setStatus stores a PlaylistStatus name under it and getStatus
	 * parses it back.
	 */
	private static final String PREF_STATUS = "STATUS";

	// Currently loaded playlist
	private static Playlist currentPlaylist;
	
	// Current status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Flag indicating that the service has been cancelled
	private volatile boolean cancelled;
	
	// Current store (if saving or loading)
	private volatile PlaylistFile store;

	// Current expander (if expanding)
	private volatile PlaylistBuilder expander;
	
	/**
	 * Returns a playlist only when the stored timestamp is recent enough; otherwise it returns
	 * null and status holds the reason. Keeping the store in a field lets onStartCommand and
	 * onDestroy cancel it during the load, and a cancelled or failed load returns null with status
	 * unchanged.
	 */
	private Playlist loadPlaylist(String playlistId, long maxAgeMillis) {
		Playlist pl = null;

		// Create a store object to load the playlist
		store = new PlaylistFile();
		if (store == null)
			return pl;

		try {
			// Reading the clock first keeps the load time out of the computed age.
			long now = System.currentTimeMillis();

			// Synchronous load of playlist into store object
			store.load(this, playlistId);

			// If the task was cancelled in another thread or failed, return
			if (store.isCancelled() || store.isFailed())
				return pl;

			// Otherwise check age
			long age = now - store.timestamp;
			// A zero or negative limit skips the check. Example: with a limit of 86,400,000 ms and
			// a file stamped 90,000,000 ms earlier, the load is STALE. A future timestamp makes
			// the age negative and is also stale.
			if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis))
			{
				// Extract playlist
				pl = store.getPlaylist(this);

				// Update status
				setStatus(PlaylistStatus.FRESH);
			}
			else
			{
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException e) {
			// Only sets NOT_FOUND; the caller's not-loaded broadcast reports it.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return pl;
	}

	/**
	 * Status stays SAVING during the write, so onDestroy leaves this store running. An IOException
	 * becomes ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist pl, String playlistId)
	{
		if (pl == null || playlistId == null || "".equals(playlistId)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistId, null);
			return;
		}

		// Update status
		setStatus(PlaylistStatus.SAVING);
		
		// Create a store object to save the playlist
		store = new PlaylistFile(pl);
		if (store == null)
			return;

		try {
			// Synchronous save of the store object
			store.save(this, playlistId);

			// Update status
			setStatus(PlaylistStatus.SAVED);
			
			// Broadcast that the playlist has been saved
			Intent savedBroadcast = new Intent();
			savedBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
			savedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			savedBroadcast.putExtra(EXTRA_FILENAME, playlistId);
			sendBroadcast(savedBroadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistId, null);
		}
	}

	/**
	 * The enum name also goes to preferences, so getStatus in another component reads the same
	 * state.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs == null)
			return;
		
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null)
			return;
		
		editor.putString(PREF_STATUS, status.name()); 
		// commit is synchronous, so the stored status is current before the next step or
		// broadcast.
		editor.commit();
	}

	/**
	 * The current status name tells receivers which failure or cancellation occurred; null name or
	 * id extras are left out.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorBroadcast = new Intent();
		errorBroadcast.setAction(BROADCAST_ERROR);
		errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		errorBroadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			errorBroadcast.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(errorBroadcast);
	}
	
	public Radio84091_PlaylistManager() {
		super("Radio84091_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Loads are marked cancelled, but a store under status SAVING is left running, so a write
		// is not interrupted.
		if (status != PlaylistStatus.SAVING && 
		   (store != null && (store.isPending() || store.isRunning())))
			store.state = TaskState.CANCELLED;
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
			
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread for one queued intent at a time; a cancel intent reaching here
		// has already been acted on in onStartCommand.
		if (intent != null) {
			final String action = intent.getAction();
			String fileName;
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				fileName = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is one day: 24 × 3600 × 1000 = 86,400,000 ms.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*3600L*1000L);
				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				
				// Load the playlist
				Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

				// Report a cancellation if the service, the store task or the expanding task was cancelled
				if (cancelled || 
						(store != null && store.isCancelled()) || 
						(expander != null && expander.isCancelled())) {
					// This test comes before the null test, so cancellation is not reported as not
					// loaded. cancelled is never reset to false, so every later load in this
					// instance also lands here.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				
				// The status carried here, for example STALE or NOT_FOUND, explains why no
				// playlist was loaded.
				if (playlist == null)
				{
					Intent notLoadedBroadcast = new Intent();
					notLoadedBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedBroadcast.putExtra(EXTRA_STATUS, status.name());
					notLoadedBroadcast.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(notLoadedBroadcast);
				}
				else if (playlist != null)
				{
					Intent loadedBroadcast = new Intent();
					loadedBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The static field is updated before broadcasting, so receivers reading
					// getCurrentPlaylist get the new playlist.
					currentPlaylist = playlist;
					loadedBroadcast.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(loadedBroadcast);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Uses the playlist left by the last load or expand; a null one yields
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy keeps the whole expansion on one playlist even if
				// setCurrentPlaylist runs meanwhile.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = sourcePlaylist.getFolder();
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); 
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0); 
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 
				final String filename = intent.getStringExtra(EXTRA_FILENAME); 
				// Requires the flag and a non-empty name; a null name passes here but fails in
				// savePlaylist.
				final boolean save = !"".equals(filename) && 
					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expandedPlaylist = null;

				// An earlier cancel ends the expansion before a builder exists.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.getFolder());
					return;
				}
				else if (sourcePlaylist != null)
				{
					// Expand playlist
					Resources r = getResources();
					if (r != null) {
						// Create the expander for this playlist
						expander = new PlaylistBuilder(this);
						// The builder takes the source folder, modes and owner, then adds tracks
						// from the arrays. It is stored in expander so that a cancel can reach it
						// mid-run.
						if (expander != null)
						{
							// Get details arrays
							String[] files = r.getStringArray(filesResId);
							String[] titles = r.getStringArray(titlesResId);
							String[] descriptions = r.getStringArray(descriptionsResId);
							String[] trackTypes = r.getStringArray(trackTypesResId);
							
							// Populate
							expandedPlaylist	= expander.setPath(sourcePlaylist.getFolder()).setLoadMode(sourcePlaylist.getLoadMode()).setPlaylistMode(sourcePlaylist.getPlaylistMode()).setRepeatMode(sourcePlaylist.getRepeatMode()).setOwner(sourcePlaylist.getOwner()).expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// Broadcast the result; a cancelled expander is reported as a cancellation
				if ((expander != null && expander.isCancelled())) {
					// A cancelled builder overrides any returned playlist, so partial results are
					// discarded.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					
					if (expandedPlaylist != null)
					{
						Intent expandedBroadcast = new Intent();
						expandedBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced first. An optional save follows only
						// after the EXPANDED broadcast.
						currentPlaylist = expandedPlaylist;
						expandedBroadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getFolder());
						sendBroadcast(expandedBroadcast);
					}
					
					// If write requested, save
					if (save)
						savePlaylist(expandedPlaylist, filename);
				} else {
					// Missing resources or a null build result both end here, with the source
					// folder attached.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing, this is handled by onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches work already
	 * running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store!=null) 
					store.state = TaskState.CANCELLED;
				if (expander!=null)
					expander.cancel();
				stopSelf();
			}
		}

		// Queue the intent for onHandleIntent
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The static field is shared by all instances of this class in the process and survives the
	 * service stopping.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Yields UNKNOWN if nothing has been stored; setStatus writes status.name(), which valueOf
	 * reads back.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs == null)
			return status;

		if (prefs.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Based on the stored status, not on any instance field.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

}
