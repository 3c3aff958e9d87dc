/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the result in a static playlist that other components read through getCurrentPlaylist.
 * Each request moves a PlaylistStatus through setStatus, which holds it in a field and commits it
 * to a private SharedPreferences file, so getStatus and the is* helpers can report progress to any
 * ContextWrapper. LOAD reads a saved file and checks its age. EXPAND rebuilds the in-memory
 * playlist from four string-array resources and can chain into a save, and SAVE writes the current
 * playlist out. Results go out as broadcasts carrying a file name, a playlist folder or a status
 * name, and a CANCEL intent is caught in onStartCommand before it is queued.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio84096_PlaylistManager extends IntentService {
	/**
	 * Shared by every instance in the process; LOAD and EXPAND replace it only on success, and
	 * SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy read or change them on the
	 * main thread while onHandleIntent runs on the worker thread; savePlaylist swaps a writing
	 * instance into loader, so a cancel reaches whichever file task started last.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL intent in onStartCommand, and nothing here resets it, so requests
	 * handled later by the same service instance still see it as true.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the status last passed to setStatus; error and NOT_LOADED broadcasts
	 * report this value.
	 */
	private volatile PlaylistStatus status;

	public Radio84096_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio84096_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio84096_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Returns the playlist only when the file loads, is neither cancelled nor failed, and passes
	 * the age test; every other path returns null and leaves a status that says why.
	 */
	private Playlist loadPlaylist(String fileName, long maxPlaylistAgeInMillisecs) {
		Playlist result = null;
		this.loader = new PlaylistFile();
		if (loader != null) {
			try {
				// Taken before load, so the time spent reading does not count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, fileName);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// A saved playlist older than the maximum age (or dated in the future) is stale
					long age = now - loader.timestamp;
					// With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms before
					// now is STALE and one stamped 3,600,000 ms before is FRESH; a limit of 0 or
					// less turns the check off.
					if (maxPlaylistAgeInMillisecs > 0 && (age < 0 || age > maxPlaylistAgeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Reads the status that setStatus committed, so callers outside the service can poll it; the
	 * result is UNKNOWN until something has been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String sharedPreferenceKey = "com.mivorio.dev331365.app427688.Radio84096.PlaylistManager";
		SharedPreferences sp = cw.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			// Stored strings come from PlaylistStatus.name(), so valueOf maps them back to the
			// same constant.
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING
	 * and an error broadcast; only a completed write gives SAVED and PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new PlaylistFile(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent in = new Intent();
				in.setAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_SAVED");
				in.addCategory(Intent.CATEGORY_DEFAULT);
				in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(in);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(fileName, null);
	}

	/**
	 * commit writes synchronously, so the stored value is in place before the request goes on or
	 * sends a broadcast.
	 */
	private void setStatus(PlaylistStatus value) {
		this.status = value;
		String sharedPreferenceKey = "com.mivorio.dev331365.app427688.Radio84096.PlaylistManager";
		SharedPreferences sp = getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status name is read from the field, so callers set the status first; the file name and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent in = new Intent();
		in.setAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.ERROR");
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(in);
	}

	/**
	 * These helpers read the committed preference rather than the field, so they work from
	 * components that hold no service instance.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING ? true : false;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ? true : false;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ? true : false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, while a running or pending load is marked
		// cancelled; the builder is cancelled in both cases.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isRunning() || loader.isPending()) {
					loader.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Playlist playlist = null;
			String action = intent.getAction();
			if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME");
				long maxPlaylistAgeInMillisecs = intent.getLongExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000); // 1
																																									// Day
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					playlist = loadPlaylist(fileName, maxPlaylistAgeInMillisecs);
					// Cancellation is checked before the result, so a playlist read before a
					// CANCEL arrived is dropped and currentPlaylist keeps its old value.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent in = new Intent();
							in.setAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_LOADED");
							in.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before the broadcast goes out, so
							// receivers that call getCurrentPlaylist see the new one.
							Radio84096_PlaylistManager.currentPlaylist = playlist;
							in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(in);
						}
					} else {
						// Carries the status that loadPlaylist left, such as STALE or NOT_FOUND,
						// so receivers can tell why nothing was loaded.
						Intent in = new Intent();
						in.setAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						in.addCategory(Intent.CATEGORY_DEFAULT);
						in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.STATUS", status.name());
						in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(in);
					}
				}
			} else if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist already in memory, so a LOAD or setCurrentPlaylist
				// must come first; without one, the request reports ERROR_EXPANDING with no id.
				playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getFolder();
					boolean save = false;
					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME");
					// A null name also passes this test, so save can be true; savePlaylist then
					// rejects the name and reports ERROR_SAVING.
					if (!"".equals(fileName)) {
						save = intent.getBooleanExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getFolder());
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(this);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The builder copies the folder, load mode, playlist mode, repeat
								// mode and owner from the current playlist and fills the tracks
								// from the four arrays.
								expandedPlaylist = expander.setPath(playlist.getFolder()).setLoadMode(playlist.getLoadMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that reaches the builder during expand takes precedence over any
					// playlist the builder returned.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent in = new Intent();
							in.setAction("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							in.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the current one before the broadcast,
							// so receivers read it through getCurrentPlaylist.
							Radio84096_PlaylistManager.currentPlaylist = expandedPlaylist;
							in.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getFolder());
							sendBroadcast(in);
						}
						// The save runs after the EXPANDED broadcast, so receivers see EXPANDED
						// first and then SAVED or an error.
						if (save) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.SAVE".equals(action)) {
				// Set before the lookup, so isSavingOrExpanding is true for the whole request,
				// including the null-playlist path that ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = getCurrentPlaylist();
				String fileName = intent.getStringExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, fileName);
			} else if ("com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread because onHandleIntent takes queued intents
		// one at a time and would reach it only after the current task ends.
		if (intent != null && "com.mivorio.dev331365.app427688.Radio84096.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The intent still goes to super and is queued, and onHandleIntent does nothing with a
		// CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
