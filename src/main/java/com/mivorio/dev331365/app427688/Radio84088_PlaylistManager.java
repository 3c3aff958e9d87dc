/*
 * Handles LOAD, EXPAND and SAVE action intents one at a time on the IntentService worker thread,
 * reporting each result through a broadcast. Playlists that load or expand successfully go into a
 * static field, which later EXPAND and SAVE intents read, so EXPAND depends on an earlier LOAD or
 * a setLoadedPlaylist call. Each status change is committed to a private SharedPreferences file,
 * which the static readStatus helpers read without needing a service instance. CANCEL is acted on
 * in onStartCommand on the main thread, which marks the running job through volatile fields that
 * the worker thread checks.
 */
package com.mivorio.dev331365.app427688;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio84088_PlaylistManager extends IntentService {
	/**
	 * Static, so it survives each service instance and is shared with getLoadedPlaylist and
	 * setLoadedPlaylist; only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist loadedPlaylist;

	//	This value is set from multiple threads
	private volatile boolean cancelled;

	//	These values are set from multiple threads
	private volatile PlaylistFile playlistFile;
	/**
	 * Holds the builder of the most recent EXPAND job so onStartCommand and onDestroy can cancel
	 * it; the LOAD branch also tests it for cancellation.
	 */
	private volatile PlaylistBuilder expander;

	//	The status is also saved to SharedPreferences so that it can be read through readStatus()
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio84088_PlaylistManager() {
		super("Radio84088_PlaylistManager");
	}

	/**
	 * Null until a LOAD or EXPAND succeeds or setLoadedPlaylist is called.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Yields the playlist only when the file loads and is no older than maxPlaylistFileAge;
	 * otherwise null, with the reason in status. now is read before load, so age counts from the
	 * start of the request. A limit of zero or less disables the check, and a future timestamp (dt
	 * < 0) is stale. Example: limit 86400000, timestamp 100000000 ms before now, so dt = 100000000
	 * is over the limit, giving STALE and null.
	 */
	private Playlist loadPlaylist(String fileName, long maxPlaylistFileAge) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				// A cancelled load, or one that failed without throwing, returns null with status
				// untouched, which is LOADING when onHandleIntent is the caller.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long dt = now - playlistFile.timestamp;
					if (maxPlaylistFileAge > 0
							&& (dt < 0
							|| dt > maxPlaylistFileAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Must precede the IOException catch because it is a subclass; a missing file is
				// reported as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Gives UNKNOWN until a status has been committed. The stored text has to match a
	 * PlaylistStatus constant name, since valueOf throws IllegalArgumentException otherwise.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
				"com.mivorio.dev331365.app427688.Radio84088.PlaylistManager",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				String statusStr = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * A successful write broadcasts PLAYLIST_SAVED with the file name. A null playlist, a null or
	 * empty name, or an IOException all end in ERROR_SAVING and one ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null
				&& fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(broadcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// PlaylistStatus is set before the broadcast because broadcastError() copies the current status
		// into the intent.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Sets the field used by onDestroy and broadcastError, then commits synchronously, so
	 * readStatus from any component sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev331365.app427688.Radio84088.PlaylistManager",
				MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The file name and id extras appear only when not null, so receivers must handle their
	 * absence.
	 */
	private void broadcastError(String fileName, String id) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
		}
		if (id != null) {
			broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * These helpers read the committed status instead of the field, so they work with no running
	 * service and report the last value written.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING ? true : false;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING) ? true : false;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING) ? true : false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		//	Cancel any task still in progress, unless a save is under way
		if (status != PlaylistStatus.SAVING) {
			// Cancellation of playlistFile is done by writing its state field, as onStartCommand
			// also does.
			if (playlistFile != null
					&& (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Called on the single worker thread, one intent at a time, so LOAD, EXPAND and SAVE never run
	 * together; onStartCommand and onDestroy touch the shared fields from the main thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Every LOAD sends exactly one broadcast: ERROR on cancellation or a missing name,
			// PLAYLIST_LOADED on success, PLAYLIST_NOT_LOADED otherwise.
			if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME");
				// If the extra is absent, files older than 86400000 ms (24 hours) are stale; 0 or
				// less accepts any age.
				long maxPlaylistFileAge = intent.getLongExtra(
						"com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxPlaylistFileAge);
					// Cancellation overrides a successful load, so a playlist read just before
					// CANCEL is dropped and loadedPlaylist is left as it was.
					if (cancelled
							|| (playlistFile != null
							&& playlistFile.isCancelled())
							|| (expander != null
							&& expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sending, so receivers calling getLoadedPlaylist see
							// the new playlist; status is still FRESH from loadPlaylist.
							loadedPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcast);
						}
					} else {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS explains the outcome: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
						// when the load reported failure without an exception.
						broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}

			} else if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				//	Only the playlist already held in memory can be expanded
				Playlist playlist2expand = loadedPlaylist;
				if (playlist2expand != null) {
					// Taken before expansion, so error broadcasts identify the requested playlist.
					String failedPlaylistId = playlist2expand.getFolder();
					// All four IDs must refer to string-array resources, because getStringArray
					// throws Resources.NotFoundException for an unknown ID, the default 0
					// included.
					int filesResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME");
					// True only when SAVE_AFTER_EXPANDING is true and the name is not empty; a
					// null name is still rejected by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName)
							&& intent.getBooleanExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
							?
							true
							: false;
					Playlist expandedPlaylist = null;
					// A CANCEL that arrived before this point skips expansion altogether.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist2expand.getFolder());
					} else if (playlist2expand != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(this);
							if (expander != null) {
								String[]
										fileArray = resources
										.getStringArray(filesResId),
										titleArray = resources
												.getStringArray(titlesResId),
										descriptionArray = resources
												.getStringArray(descriptionsResId),
										trackTypeArray = resources
												.getStringArray(trackTypesResId);
								// The builder takes the source's folder and modes, so the result
								// keeps the folder that broadcasts send as PLAYLIST_ID, and its
								// tracks come from the four resource arrays.
								expandedPlaylist = expander.setPath(playlist2expand.getFolder()).setLoadMode(playlist2expand.getLoadMode()).setPlaylistMode(playlist2expand.getPlaylistMode()).setRepeatMode(playlist2expand.getRepeatMode()).setOwner(playlist2expand.getOwner()).expand(fileArray, titleArray, descriptionArray, trackTypeArray).build();
							}
						}
					}
					// Tested after build, so a cancel during expansion reports CANCELLED_EXPANDING
					// even if build returned a playlist. The !cancelled test below prevents a
					// second ERROR after the early cancelled branch.
					if (expander != null
							&& expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, failedPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Swapped in before the broadcast, so a later SAVE intent writes the
							// expanded playlist.
							loadedPlaylist = expandedPlaylist;
							broadcast.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getFolder());
							sendBroadcast(broadcast);
						}
						// Runs after EXPANDED is broadcast. PlaylistStatus then moves to SAVING and on to
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, failedPlaylistId);
					}
				} else {
					// Reached when no playlist is in memory, so the ERROR broadcast has neither a
					// name nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.SAVE".equals(action)) {
				// Status shows SAVING before savePlaylist validates its arguments; a null playlist
				// or an empty name sends it straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME");
				//	Saves the playlist already held in memory
				savePlaylist(loadedPlaylist, fileName);
			} else if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.CANCEL".equals(action)) {
				//	Nothing to do here, cancellation is handled in onStartCommand()
			}
		}
	}

	//	Cancellation is handled here rather than in onHandleIntent so that it takes effect
	//	while another intent is still being processed
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread while the worker may be mid-job; the volatile fields make
		// these writes visible to that job.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev331365.app427688.Radio84088.PlaylistManager.action.CANCEL".equals(action)) {
				//	Stop any tasks underway
				cancelled = true;
				// Nothing in this class sets cancelled back to false, so later LOAD and EXPAND
				// intents handled by this instance also finish as cancelled.
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// Once stopSelf takes effect, onDestroy again cancels any task still pending or
				// running.
				stopSelf();
			}
		}
		//	The parent queues the intent for onHandleIntent()
		return super.onStartCommand(intent, flags, startId);
	}
}
