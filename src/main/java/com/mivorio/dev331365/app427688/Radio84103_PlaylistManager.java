/*
 * Runs playlist work on the service's background thread and reports each outcome by broadcast and
 * by a status name stored in shared preferences. onHandleIntent dispatches on the action. LOAD
 * reads a file through PlaylistFile and checks its age. EXPAND builds a new playlist from the
 * static current playlist plus four resource string arrays, and can then save it. SAVE writes the
 * current playlist. CANCEL is acted on in onStartCommand, which sets a volatile flag and cancels
 * the active loader or builder while onHandleIntent may still be busy. The static current playlist
 * is shared with other classes through the getter and setter.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio84103_PlaylistManager extends IntentService
{
	// Intent actions
	public static final String ACTION_LOAD 					= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE 					= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND 				= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL 				= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.action.CANCEL";
	/**
	 * Error broadcasts always carry EXTRA_STATUS and add EXTRA_FILENAME or EXTRA_PLAYLIST_ID only
	 * when that value is non-null.
	 */
	public static final String BROADCAST_ERROR				= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED	= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED		= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED	= "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	// Intent parameters
	public static final String EXTRA_FILENAME				= "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME";
	/**
	 * Zero or a negative value turns the age check off; when the extra is absent the default is
	 * 86400000 ms (one day).
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS		= "com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID			= "com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * These four ids name string arrays read by EXPAND; 0 is not a valid resource id, so
	 * getStringArray throws if any of them is missing.
	 */
	public static final String EXTRA_FILES_RES_ID			= "com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID			= "com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID		= "com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS					= "com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS";
	
	// Other constants
	private static final String PLAYLIST_MANAGER_RESOURCES = "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager";
	/**
	 * Key of the status entry in the preference file named PLAYLIST_MANAGER_RESOURCES.
	 */
	public static final String STATUS = "STATUS";
	
	/**
	 * Static, so it outlives any one service instance and is what EXPAND and SAVE work on after a
	 * LOAD.
	 */
	private static Playlist currentPlaylist;										// Current playlist
	/**
	 * Written in onStartCommand and read in onHandleIntent on another thread; volatile makes the
	 * write visible there.
	 */
	private volatile boolean cancelled;												// Cancels current operation if true
	private volatile PlaylistFile playlistFile;										// Playlist file handler
	private volatile PlaylistBuilder playlistExpander;								// Playlist expander
	/**
	 * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast
	 * read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;				// Manager status

	public Radio84103_PlaylistManager() {
		super("Radio84103_PlaylistManager");
	}

	// Gets the currently loaded playlist (note: might be expanding or being expanded)
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only if the file loads without being cancelled or failing and is young
	 * enough; otherwise it returns null with FRESH, STALE, NOT_FOUND, ERROR_LOADING or still
	 * LOADING left as the status. Example: maxAgeMillis 86400000 with a file timestamp 90000000 ms
	 * before now gives age 90000000, so the result is STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis){
		Playlist result = null;
		
		playlistFile = new PlaylistFile();
		if(playlistFile != null){
			try{
				// Taken before the load, so time spent reading the file does not count toward the
				// age.
				long now = System.currentTimeMillis();
				
				// Load the playlist from the specified file
				playlistFile.load(this, filename);
				
				if(!playlistFile.isCancelled() && !playlistFile.isFailed()){
					long age = now - playlistFile.timestamp;
					// A timestamp in the future makes age negative, which counts as stale unless
					// the age check is off.
					if((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))){
						// The playlist is fresh
						result = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}else{
						// The playlist is stale
						setStatus(PlaylistStatus.STALE);
					}
				}
			}catch(FileNotFoundException fnfEx){
				// File not found
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch(IOException e){
				// Unable to load file
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	// Gets the PlaylistStatus from shared preferences
	static PlaylistStatus getStatus(ContextWrapper context){
		// Reads preferences rather than the field, so any component can see the last stored status
		// even when no service instance exists; it yields UNKNOWN if nothing was ever stored.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_RESOURCES, MODE_PRIVATE);
		if(prefs != null){
			if(prefs.contains(STATUS)){
				// Stored values are PlaylistStatus names. Renaming a constant makes valueOf throw for a
				// value written before the rename.
				result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	// Sets the currently loaded playlist
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename){
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING.
		if((playlist != null) && (filename != null) && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistFile(playlist);
			if(playlistFile == null){
				return;
			}
			try{
				// Save the playlist to the specified filename
				playlistFile.save(this, filename);

				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast the saved message
				Intent playlistSavedIntent = new Intent();
				playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(playlistSavedIntent);
				
				// The early return keeps the error status and error broadcast below for the
				// failure paths only.
				return;
			}catch(IOException e){
				// Unable to save file
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the stored preference in step; commit writes synchronously, so a
	 * getStatus call after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status){
		SharedPreferences.Editor editor;
		
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_RESOURCES, MODE_PRIVATE);
		if(prefs != null){
			editor = prefs.edit();
			if(editor != null){
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String fileName, String playlistId){
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field, so callers set the status before calling this.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if(fileName != null)
			errorIntent.putExtra(EXTRA_FILENAME, fileName);
		if(playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(errorIntent);
	}
	
	// Determines if the playlist is expanding
	static boolean isExpanding(ContextWrapper context){
		// These helpers read the stored status, so they work from any context, not only inside the
		// service.
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.EXPANDING);
	}
	
	// Determines if the playlist is loading or expanding
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	// Determines if the playlist is saving/expanding
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onDestroy (){
		// The loader is not cancelled while the status is SAVING, so a save in progress is left to
		// finish; the expander is cancelled either way.
		if(status != PlaylistStatus.SAVING){
			if((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()))
				// Cancel the loading
				playlistFile.state = TaskState.CANCELLED;
		}
		if((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())){
			// Cancel the expansion
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so an empty name still passes
				// through LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);		// Maximum age is 1 day by default

				if((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}else{
					// Load the playlist without blocking the caller (OK because this is an IntentService)
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Any of the three cancel sources routes to CANCELLED_LOADING, including an
					// expander still held by this instance from an earlier EXPAND.
					if(!cancelled && ((playlistFile == null) || !playlistFile.isCancelled()) && ((playlistExpander == null) || !playlistExpander.isCancelled())){
						if(playlist != null){
							if(playlist != null){
								// Broadcast the loaded message
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only after a successful load.
								currentPlaylist = playlist;
								playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(playlistLoadedIntent);
							}
						}else{
							// Broadcast a message that the playlist was not loaded
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
							// receivers can tell why nothing was loaded.
							playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(playlistNotLoadedIntent);
						}
					}else{
						// Broadcast a message that the playlist was not loaded because it was cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on a snapshot of the shared playlist; its folder doubles as the playlist
				// id in broadcasts.
				Playlist playlistToExpand = currentPlaylist;
				if(playlistToExpand != null){
					// Get common parameters
					String playlistId = playlistToExpand.getFolder();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist newPlaylist = null;
					if(!cancelled){
						if(playlistToExpand != null){
							// Expand the playlist
							Resources res = getResources();
							if(res != null){
								playlistExpander = new PlaylistBuilder(this);
								if(playlistExpander != null){
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
			
									// Expand the playlist without blocking the caller (OK because this is an IntentService)
									newPlaylist = playlistExpander.setPath(playlistToExpand.getFolder()).setLoadMode(playlistToExpand.getLoadMode()).setPlaylistMode(playlistToExpand.getPlaylistMode()).setRepeatMode(playlistToExpand.getRepeatMode()).setOwner(playlistToExpand.getOwner()).expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}else{
						// Broadcast a message that the playlist was not expanded because it was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getFolder());
					}
					
					// Builder cancellation is checked first, then success. The final branch skips
					// the error when the flag is set, because the earlier cancelled branch already
					// broadcast it.
					if((playlistExpander != null) && playlistExpander.isCancelled()){
						// Broadcast a message that the playlist was not expanded because it was cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}else if(newPlaylist != null){
						setStatus(PlaylistStatus.EXPANDED);
						
						if(newPlaylist != null){
							// Broadcast the expanded message
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = newPlaylist;
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getFolder());
							sendBroadcast(playlistExpandedIntent);
						}

						if (saveAfterExpanding) {
							// Saving runs on this same worker thread after the expanded broadcast
							// has gone out, and moves the status on to SAVING and then SAVED or
							// ERROR_SAVING.
							savePlaylist(newPlaylist, filename);
						}
					}else if(!cancelled){
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}else{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is stored here and again inside savePlaylist; with no current playlist it
				// ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Save the playlist without blocking the caller (OK because this is an IntentService)
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
		
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// work that onHandleIntent is running at that moment.
		if(intent != null){
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if(playlistExpander != null)
					playlistExpander.cancel();
				stopSelf();
			}
		}
		
		// The CANCEL intent is still passed on and queued; onHandleIntent then takes no action for
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
