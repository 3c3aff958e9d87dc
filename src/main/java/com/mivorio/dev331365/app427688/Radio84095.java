/*
 * Runs a list screen for a radio playlist whose playback happens in a bound audio service. onStart
 * binds to the audio and cache services and registers four broadcast receivers, which call back
 * into this activity's package-visible fields and methods; onStop releases them all. The playlist
 * is either built directly from resource arrays or, when expandable, loaded and expanded by a
 * playlist manager service that answers by broadcast. Buttons, menu items and context entries send
 * play, pause, stop, previous and next intents to the service when it holds this screen's list,
 * and otherwise move the screen's own list.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.Color;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio84095 extends SherlockListActivity implements View.OnClickListener {

	private static boolean DEBUG = true;
	
	/**
	 * One instance shared by every screen of this class; only its shouldUseHomeAsUp is called
	 * here.
	 */
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	
    /**
     * -1 means not chosen yet; onCreate fills it from the navigation index, and it is used again
     * to build the app title for share text.
     */
    int themeId = -1;
    private PlayerMode playbackMode = PlayerMode.STREAM;
    private Toast toast = null;
    /**
     * Cleared in onStop together with bindRequested; onStart and playTrack check it so they don't
     * bind a second time.
     */
    boolean serviceBound = false;
    
    /**
     * Null until a connection delivers the service and again after onDestroy, so nearly every use
     * is guarded by a null check.
     */
    AudioService audioService;
    /**
     * Tracks the cache service binding: onStart binds only while it is false and onStop unbinds
     * only while it is true.
     */
    boolean serviceReady;
    /**
     * Set as soon as bindService is called, before any connection callback, so a second onStart
     * does not bind again.
     */
    private boolean bindRequested = false;

	/**
	 * When null, cache actions fall back to sending intents to the cache service instead of
	 * calling it directly.
	 */
	AudioCacheService audioCacheService;

	/**
	 * These four flags gate the ringtone, notification, alarm and share entries in both
	 * onCreateContextMenu and onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
    
    private boolean notificationEnabled = false;
    
    private boolean alarmEnabled = false;
    
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider.
     */
    private boolean shareVisible = false;
    
    private boolean retainingInstance;
    
    /**
     * Used to post track-info results back to the main thread when an asset can't be opened or no
     * item is pending.
     */
    private final Handler handler = new Handler();
    
    
    /**
     * The list this screen shows; it can differ from the service's playlist, and isPlayingPlaylist
     * compares the two.
     */
    Playlist playlist;
    
    private Radio84095$AudioServiceReceiver audioServiceReceiver;
	private Radio84095$AudioCacheServiceReceiver cacheReceiver;
    
    private Radio84095$SetRingtoneReceiver ringtoneReceiver;

    private Radio84095$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Cancelled and cleared in onStop when set.
     */
    private AsyncTask playbackTask;

    /**
     * Holds whichever metadata task onPrepareDialog started, so onDestroy can cancel it.
     */
    TaskCallback trackInfoTask;
    
    /**
     * Saved and restored with gettingItem and the info strings, so the track info dialog can be
     * rebuilt after rotation.
     */
    boolean showingTrackInfo;
    
    /**
     * The item whose metadata dialog 3 is fetching; while it is non-null, onCreate forces a full
     * playlist reload with max age 0.
     */
    AudioItem gettingItem;
    
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoDescription;
    String infoShoutcast;
    
    private View trackInfoView;
    
    /**
     * Scroll offset of the track info text, saved in onSaveInstanceState and restored after dialog
     * 2 is prepared.
     */
    int scrollY;
    
    boolean ready = false;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    private ImageView backgroundImage;

	/**
	 * When true, the next updateList may start track 0; onCreate resets it to false.
	 */
	boolean pendingTrackSync;
	
	TextView timeCurrent;
	
	private TextView trackTitleView;
	SeekBar seekBar;

	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
    
    /**
     * List view state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable listState;
	/**
	 * Set by showRefreshing when the refresh menu item does not exist yet; onCreateOptionsMenu
	 * shows the spinner once the item exists. It is also saved across rotation.
	 */
	private boolean refreshing;
	String statusText;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
	 * is expandable.
	 */
	private boolean refreshNeeded;
	private MenuItem refreshItem;
	/**
	 * Added to a list position to get a playlist index and subtracted when scrolling to the
	 * current track; nothing in this class assigns it, so it stays 0.
	 */
	private int positionOffset;
	/**
	 * Whether the track resources describe a list the manager must expand; decides between the
	 * manager path and building the list directly.
	 */
	private boolean expandable;

	private ServiceConnection serviceConnection = new Radio84095AudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new Radio84095CacheServiceConnection(this);

	/**
	 * Started by pauseProgress and stopped by resumeProgress.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new Radio84095ProgressTimerListener(this));

	/**
	 * Posted one second later by refreshPlayback whenever the service is playing.
	 */
	Runnable progressUpdater = new Radio84095ProgressUpdater(this);
	
	/**
	 * Prefers the screen's playlist, then the service's mode, and uses sequential when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Shows the spinner now if the refresh item exists; otherwise the request is remembered in
	 * refreshing and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshing = false;
		}
		else
			refreshing = true;
	}

	/**
	 * Clears any deferred request as well, so a later menu creation won't bring the spinner back.
	 */
	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshing = false;
	}

	/**
	 * True only when a service is bound and its playlist matches the screen's; handlers use it to
	 * choose between commanding the service and moving the local list.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Attaches the adapter on first use or gives the existing one the current list, restores the
	 * saved scroll position, then resolves any pending track sync. A null list view makes the
	 * whole call a no-op.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84095));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// Reads the row and pixel offset written by saveListState, so a reloaded list lands
			// where the user last was.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Starts track 0 when the service is idle, or when it is stopped on a different list;
			// a stopped service on this same list is left alone. The flag clears only once both
			// playlist and service exist, so it waits for a later call otherwise.
			if (pendingTrackSync) {
				if ((playlist != null) && (audioService != null)) {
					boolean sameList = playlist.matches(audioService.getPlaylist());
					
					if (audioService.isIdle()) {
						playTrack(0);
					} else {
						if (audioService.isStopped()) {
							if (!sameList) {
								playTrack(0);
							} 
						}
					}
					pendingTrackSync = false;
				}
			}
		}
	}

	// Carries the service's current track and state over to the new playlist, then hands it to the service.
	void syncServicePlaylist(Playlist newPlaylist) {
		// A null service or new list makes this a no-op.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this screen's list object, the index transfer is
				// skipped and only the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A service playing an unrelated list keeps it, and the new list is not handed
					// over at all.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					// The service's stored index is used only if it still points at the item being
					// played. Otherwise the current item is looked up in the new list, first as an
					// item and then by URI. For example, index 3 holding another item while the
					// current item sits at 5 in the new list gives 5.
					if ((index == -1) || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(audioItem.getUri());
						} else
							index = -1;
					}
					// -1 or an out-of-range index leaves the new list's own current index as it
					// was.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, in which case the new list is handed
			// over with no state copied.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for it; an unbound cache service reports every item uncached.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	// Handle any changes made to the player options menu.
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Service and screen list are updated independently, so either may be missing; the mode is
		// then stored in the shared AudioActivity preferences.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
    			// Stored as the enum name, so reading it back needs valueOf with the same constant
    			// names.
    			edit.putString("REPEAT_MODE", repeatMode.name());
    			edit.commit();
    		}
    	}
    	
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}
	
	/**
	 * Unlike setRepeatMode, the service is reached only through its playlist object, so a service
	 * without one keeps its old shuffle mode.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(playlistMode);
    	final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		final SharedPreferences.Editor edit = prefs.edit();
    		if (edit != null) {
    			edit.putString("PLAYLIST_MODE", playlistMode.name());
    			edit.commit();
    		}
    	}
    	
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}

	/**
	 * Reuses one Toast so quick messages replace each other instead of queueing; null and empty
	 * messages are ignored.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
	    	if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Builds the share line for an item: title, then artist, album and genre in parentheses, then
	 * the URI when the item asks for it. An untitled item falls back to its URI. For example,
	 * title T with no artist, album A and genre G gives "T (A, G)". The text is then wrapped in
	 * the listening_to string.
	 */
	private String listeningText(AudioItem audioItem) {
		String play = "";
		if (audioItem != null) {
			// Check for a title. If none, show the filename.
			play = audioItem.getTitle();
			if ((play != null) && (play.length() > 0)) {
				String artist = audioItem.getArtist();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				String album = audioItem.getAlbum();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				String genre = audioItem.getGenre();
				boolean hasGenre = (genre != null) && (genre.length() > 0);

				if (hasArtist || hasAlbum || hasGenre) {
					play += " (";

					if (hasArtist) {
						play += artist;
						if (hasAlbum)
							play += ", " + album;
						if (hasGenre)
							play += ", " + genre;
					}
					else if (hasAlbum) {
						play += album;
						if (hasGenre)
							play += ", " + genre;
					}
					else if (hasGenre)
						play += genre;
					
					play += ")";
				}

				// Only titled items get the URI appended, since untitled ones already show it.
				if (audioItem.shouldShareUri()) {
					if (play.length() > 0)
						play += " ";
					play += audioItem.getUri();
				}
			} else {
				String filename = audioItem.getUri();
				if ((filename != null) && (filename.length() > 0))
					play = audioItem.getUri();
				else
					play = "";
			}
		}
		
    	return getString(R.string.listening_to, play);
	}

	/**
	 * The list is published through the manager's static current-playlist slot before the service
	 * starts, because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.action.SAVE", null, this, Radio84095_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84095_playlist.json");
    	Radio84095_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}
	
	/**
	 * Sets the index on the screen's list, hands that list to the service and starts the service's
	 * play action at that index. The item is read through the list adapter, so the adapter must be
	 * set before this is called.
	 */
	void playTrack(int track) {
		if (playlist != null)
			playlist.setCurrentIndex(track);
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(track);
		if (audioItem != null) {
			if (audioService != null) {
				// Tell service to play the track
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setResumeOnStart(false);
		    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		        intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", track);
		        startService(intent);
		        // Clearing the cached title view makes refreshPlayback write the service's
		        // now-playing text again.
		        trackTitleView = null;
				// When not yet bound, binding uses the same intent and refreshPlayback is skipped;
				// when bound, the display is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
			        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				} else
					refreshPlayback();
			}
		}
	}
    
	/**
	 * Does nothing unless the service plays this screen's list. Writes the title only when no
	 * title view is cached, and shows the position, or 0:00 when the service reports -1 or has no
	 * track. While the service plays it schedules progressUpdater one second later, and it always
	 * sets the buttons.
	 */
	final void refreshPlayback() {
    	if ((audioService != null) && isPlayingPlaylist()) {
    		if (audioService.hasCurrentTrack()) {
    			if (trackTitleView == null)
    				setTrackTitle(audioService.getNowPlayingText());
    			int position = audioService.getCurrentPosition();
    			if (position != -1)
	    			setCurrentTime(TimeFormatter.format(position));
    			else
    				setCurrentTime("0:00");
    			if (audioService.isPlaying()) {
    				if (timeCurrent != null)
	    				timeCurrent.postDelayed(progressUpdater, 1000L);
    			}
    		} else {
    			setCurrentTime("0:00");
    		}
    		
    		updatePlayButtons(audioService.isPlaying());
    	}
	}
	
	/**
	 * Looks the view up lazily and caches it; a layout without it makes this a no-op.
	 */
	void setCurrentTime(String time) {
		if (timeCurrent == null)
			timeCurrent = (TextView)findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	/**
	 * statusText keeps the text even when no view exists, so it is saved with the instance state
	 * and compared against by the receivers.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Needs both the timer and timeCurrent, so before the time view is first looked up this does
	 * nothing.
	 */
	void resumeProgress() {
		if ((progressTimer != null) && (timeCurrent != null)) {
			progressTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the timer, the opposite of resumeProgress; the state receiver calls it on pause.
	 */
	void pauseProgress() {
		if (progressTimer != null)
			progressTimer.start();
	}

	/**
	 * Looks up the seek bar lazily, since onStop drops it, and zeroes both bar and time.
	 */
	void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String typeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Checks in order: mounted external storage, a playlist, a valid position, not a live stream,
	 * and a phone radio for ringtones. Each failure shows a long toast, and success sends the
	 * item, its folder and the type to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position))
					audioItem = playlist.getItem(position);
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", type);
				    	startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Builds a list for the resource path without setting tracks, using the current shuffle mode
     * and repeat off, and makes it the manager's current playlist. It then starts the expand
     * service with the resource array IDs. The result returns as a PLAYLIST_EXPANDED or ERROR
     * broadcast.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio84095_PlaylistManager.class);
    	Playlist playlist = new PlaylistBuilder(this)
    						.setPath("Radio84095/radio_playlist_427688_331365_84095")
    						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    						.setPlaylistMode(getPlaylistMode())
    						.setRepeatMode(RepeatMode.OFF)
    						.setOwner(getClass().getName())
    						.build();
    	if (playlist != null) {
    		Radio84095_PlaylistManager.setCurrentPlaylist(playlist);
        	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84095_track_files);
        	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84095_track_titles);
        	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84095_track_descriptions);
        	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84095_track_types);
        	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84095_playlist.json");
        	// Asks the manager to save the expanded list to the same JSON file that loadPlaylist
        	// reads.
        	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	showRefreshing();
    	} else {
    		// If the builder yields null, the screen keeps its current list and redraws it.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
    	}
		
    }

    /**
     * maxAge is in milliseconds: onCreate passes a day (86400000) or 0 to force a reload. The
     * manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
     * expandPlaylist in the receiver.
     */
    private void loadPlaylist(long maxAge) {
    	Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.action.LOAD", null, this, Radio84095_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84095_playlist.json");
    	intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
    }
    
	/**
	 * The caller's flag counts only while the service plays this list, so a service playing
	 * another list leaves play visible; exactly one of play and pause is shown.
	 */
	void updatePlayButtons(boolean playing) {
    	playing = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playing)
				playButton.setVisibility(View.GONE);
			else 
				playButton.setVisibility(View.VISIBLE);
		} 
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing)
				pauseButton.setVisibility(View.VISIBLE);
			else 
				pauseButton.setVisibility(View.GONE);
		} 
	}
	
	/**
	 * Saves the first visible row and its pixel offset (0 when no child is laid out) for
	 * updateList, plus the list's player state and current index.
	 */
	private void saveListState() {
		final int index = getListView().getFirstVisiblePosition();
        final View item = getListView().getChildAt(0);
        final int top = (item == null ? 0 : item.getTop());
		
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone, so only a device reporting
	 * PHONE_TYPE_NONE loses the ringtone option.
	 */
	private boolean hasPhone() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Redraws the rows' cache marks.
	 */
	void refreshCacheState() {
		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}


    /**
     * Play hands the screen's list to the service and starts it at the list's current index (0
     * with no list), using player type 3. Pause and stop only send the service's action. Previous
     * and next go to the service when it plays this list; otherwise they move the local list's
     * index and redraw.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
    		if (id == R.id.play) {
    	    	if (audioService != null) {
    	    		audioService.setPlaylist(playlist);
    				audioService.updatePlaylist();
    		    	Intent intent = 
    		    		new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX",
    						playlist != null ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
    				startService(intent);
    			}
    		} else if (id == R.id.pause) {
    			if (audioService != null) {
		        	Intent intent = 
		        		new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		        	startService(intent);
    			}
    		} else if (id == R.id.stop) {
    			if (audioService != null) {
		        	Intent intent = 
		        		new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        	startService(intent);
    			}
    		} else if (id == R.id.prev) {
    			if (isPlayingPlaylist()) {
    				Intent intent = 
    		    		new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
    		        startService(intent);
    			} else if (playlist != null) {
    				playlist.previous();
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if  (adapter != null)
    					adapter.notifyDataSetChanged();
    			} else
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		} else if (id == R.id.next) {
    			if (isPlayingPlaylist()) {
    				Intent intent = 
    		    		new Intent(audioService.getNextAction(), null, this, audioService.getClass());
    				startService(intent);
    			} else if (playlist != null) {
    				playlist.next(TrackAdvanceReason.MANUAL);
    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
    				if  (adapter != null)
    					adapter.notifyDataSetChanged();
    			} else
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    		else if (id == R.id.indicator_shuffle_box) {
    			// Any mode other than sequential switches back to sequential.
    			PlaylistMode mode = getPlaylistMode();
        		if (mode == PlaylistMode.SEQUENTIAL) {
        			setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        		} else {
        			setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        		}
    		}
    		else if (id == R.id.indicator_repeat_box) {
    			// Cycles off, one track, all tracks, then off again; with no playlist the cycle
    			// starts from off.
    			RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	    		switch (mode) {
		        case OFF:
		        	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		        	break;
		        case ONE_TRACK:
		        	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		        	break;
		        case ALL_TRACKS:
		        	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		        	break;
		        default:
		        	break;
		        }
    		}
    	}
    }
    
    /**
     * The item ID is the list position from onCreateContextMenu, shifted by positionOffset into a
     * playlist index, and the group ID picks the action. Every handled group returns true even
     * when a flag or missing data stops it from acting.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	int trackToPlay = item.getItemId();
    	if (trackToPlay != -1) {
    		trackToPlay += positionOffset;
			switch (item.getGroupId()) {
	    	case 1:
	    		if (ringtoneEnabled) {
	    			setAsRingtone(trackToPlay, RingtoneManager.TYPE_RINGTONE);
	    		}
	    		return true;
	    	case 2:
	    		if (notificationEnabled) {
	    			setAsRingtone(trackToPlay, RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		return true;
	    	case 3:
	    		if (alarmEnabled) {
	    			setAsRingtone(trackToPlay, RingtoneManager.TYPE_ALARM);
	    		}
	    		return true;
	    	case 4:
	    		if (shareEnabled) {
	    			Intent sendIntent = null;
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(trackToPlay);
		    			if (audioItem != null) {
		    				String play = listeningText(audioItem);
		    				if (play.length() == 0)
		    					play = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
				            sendIntent = new Intent(Intent.ACTION_SEND);
				    		sendIntent.setType("text/plain");
				    		sendIntent.putExtra(Intent.EXTRA_TEXT, play);
		    			} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    			}
	    			} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
	    			if (sendIntent != null)
	    				startActivity(sendIntent);
	    		}
	    		return true;
	    	// Remembers the item and opens progress dialog 3; onPrepareDialog then starts the
	    	// metadata fetch.
	    	case 6:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(trackToPlay);
	    			if (audioItem != null) {
	    				audioItem.getType().isLiveStream();
	    				gettingItem = audioItem;
	    				showDialog(3);
	    			}
	    		}
	    		return true;
	    	// Downloads a cacheable, non-stream item, calling the bound cache service directly or
	    	// sending an intent when it is unbound. This group passes true as the last argument
	    	// and as AUTOPLAY.
	    	case 11:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(trackToPlay);
	    			if (audioItem != null) {
	    				if (audioItem.isCacheable()) {
	    					if (!audioItem.getType().isLiveStream()) {
            					if (audioCacheService != null) {
            						audioCacheService.download(audioItem.getUri(), false, true);
            					} else {
	            		        	Intent intent = 
	            		        		new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            		        	intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audioItem.getUri());
	            		        	intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
	            					startService(intent);
            					}
        					}
	    				}
	    			}
	    		}
	    		return true;
	    	// Same as group 11, but with false as the last argument and as AUTOPLAY.
	    	case 12:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(trackToPlay);
        			if (audioItem != null) {
        				if (audioItem.isCacheable()) {
        					if (!audioItem.getType().isLiveStream()) {
            					if (audioCacheService != null) {
            						audioCacheService.download(audioItem.getUri(), false, false);
            					} else {
	            		        	Intent intent = 
	            		        		new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            		        	intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audioItem.getUri());
	            		        	intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
	            					startService(intent);
            					}
        	        		}
        				}
        			}
	    		}
	    		return true;
	    	// Cancelling needs the bound cache service; with none this does nothing.
	    	case 13:
	    		if (playlist != null && audioCacheService != null) {
	    			AudioItem audioItem = playlist.getItem(trackToPlay);
        			if (audioItem != null) {
        				audioCacheService.cancelDownload(audioItem.getUri());
            		}
	    		}
	    		return true;
	    	// Groups 14 and 15 both play the chosen track.
	    	case 14:
	    		playTrack(trackToPlay);
	    		return true;
	    	case 15:
	    		playTrack(trackToPlay);
	    		return true;
	    	// Groups 16 and 17 act only when the chosen row is the current track of the list the
	    	// service is playing; any other row is ignored.
	    	case 16:
	    		if (audioService != null) {
	    			if (playlist != null) {
	    				boolean done = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackToPlay);
		    			if (done) {
							audioService.updatePlaylist();
							audioService.setResumeOnStart(false);
				        	Intent intent = 
				        		new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				        	startService(intent);
		    			}
	    			}
	    		}
	    		return true;
	    	case 17:
	    		if (audioService != null) {
	    			if (playlist != null) {
	    				boolean done = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackToPlay);
		    			if (done) {
		    				audioService.updatePlaylist();
							audioService.setResumeOnStart(false);
				        	Intent intent = 
				        		new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				        	startService(intent);
		    			}
	    			}
	    		}
	    		return true;
	    	// For the playing current track, this resets the player and zeroes the cached
	    	// progress. For any other track it only zeroes the cached progress, which needs the
	    	// cache service. The list redraws only if something changed.
	    	case 18:
	    		if (audioService != null) {
	    			if (playlist != null) {
	    				boolean redraw = false;
	    				boolean done = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackToPlay);
		    			if (done) {
		    				audioService.updatePlaylist();
							audioService.setResumeOnStart(false);
				        	audioService.resetPlayer();
				        	if (audioCacheService != null) {
			    				audioCacheService.setProgress(playlist.getUri(trackToPlay), 0);
	        				}
				        	redraw = true;
		    			} else if (audioCacheService != null) {
		    				audioCacheService.setProgress(playlist.getUri(trackToPlay), 0);
		    				redraw = true;
        				}
	    				if (redraw) {
		    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    				if  (adapter != null)
		    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    		}
	    		return true;
	    	// Deletes the cached copy, with the same direct-or-intent fallback as downloads.
	    	case 19:
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(trackToPlay);
        			if (audioItem != null) {
        				if (audioCacheService != null) {
	    					audioCacheService.deleteItem(audioItem.getUri());
        				} else {
		        			Intent intent =
		        				new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    			        intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audioItem.getUri());
	    		            startService(intent);
	        			}
            		}
	    		}
	    		return true;
	    	}
    	}
    	
		// Unknown groups and ID -1 fall through to the default handler.
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons and action bar, and restores
	 * track-info and refresh state from the bundle. It then gets the playlist: an expandable list
	 * is loaded through the manager, a fixed list is built from the resource arrays and shown at
	 * once, and a load already running is left to finish.
	 */
	@Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.radio_controls);
        	// -1 is View.NO_ID, so the inflated layout keeps the ID it declares.
        	stub.setInflatedId(-1);
        	View view = stub.inflate();
        	if (view == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView titleView = (TextView)view.findViewById(R.id.track_title);
        		// parseColor throws IllegalArgumentException on a bad string; the empty catch
        		// leaves the default color in place.
        		if (titleView != null)
        			try { titleView.setTextColor(Color.parseColor("#bebebe")); } catch (IllegalArgumentException e) {}
        	}
        }
        
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
        if (themeId == -1)
        	themeId = ActionBarHelper.getNavigationIndex(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setDisplayOptions(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, themeId);
        }
		ListView list = getListView();
		registerForContextMenu(list);
        
        View frost = findViewById(R.id.background_frosting);
        if (frost != null)
        	frost.setBackgroundColor(0x7f333333);

        // Restoring statusText here puts the old title back before any service broadcast arrives.
        if (icicle != null) {
        	showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
        	gettingItem = icicle.getParcelable("GettingTrackInfo");
        	infoTitle = icicle.getString("TrackInfoTitle");
        	infoAlbum = icicle.getString("TrackInfoAlbum");
        	infoArtist = icicle.getString("TrackInfoArtist");
        	infoYear = icicle.getString("TrackInfoYear");
        	infoShoutcast = icicle.getString("TrackInfoShoutcast");
        	infoDescription = icicle.getString("TrackInfoDescription");
        	scrollY = icicle.getInt("TrackInfoScrollY", 0);
        	statusText = icicle.getString("StatusText");
        	if (statusText != null)
        		setTrackTitle(statusText);
        	refreshing = icicle.getBoolean("StartProgressWhenActionReady");
        	refreshNeeded = icicle.getBoolean("NeedRefreshAction");
        	expandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every creation, so the updateList calls in this start-up path don't start a
        // track by themselves.
        pendingTrackSync = false;
        
        // An expandable list reuses a saved copy up to a day old, unless track info is shown or
        // being fetched, which forces max age 0 and a fresh load.
        if (!Radio84095_PlaylistManager.isLoadingOrExpanding(this)) {
        	expandable = Playlist.isExpandable(this, R.array.Radio84095_track_types, R.array.Radio84095_track_files);
        	if (expandable) {
        		refreshNeeded = true;
        		boolean onlyIfNeeded =
            		(!showingTrackInfo && (gettingItem == null));
        		long maxAge = onlyIfNeeded ? 86400000L : 0L;
        		loadPlaylist(maxAge);
        	} else {
        		playlist = new PlaylistBuilder(this)
				.setPath("Radio84095/radio_playlist_427688_331365_84095")
				.setTracks(this, R.array.Radio84095_track_files, R.array.Radio84095_track_titles, 
					R.array.Radio84095_track_descriptions, R.array.Radio84095_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		        updateList(list);
        	}
        } else {
        	// A load is already running. A fresh start recomputes the flags, while after rotation
        	// the bundle's values stand; the spinner shows if an expansion is under way.
        	if (icicle == null) {
	        	expandable = Playlist.isExpandable(this, R.array.Radio84095_track_types, R.array.Radio84095_track_files);
	        	refreshNeeded = expandable;
        	}
        	if (Radio84095_PlaylistManager.isExpanding(this))
        		showRefreshing();
        }
        
		// Hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.onCreate(this);
		
		ServiceHelper.init(this);
       
		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
    }
    
 	/**
 	 * Adds entries only for a valid playlist index. Each uses the list position as its item ID, so
 	 * onContextItemSelected adds positionOffset back. Track info appears only for a real item, and
 	 * the ringtone entry also needs a phone.
 	 */
 	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	
    	// The cast holds because the list is the only view registered for a context menu in
    	// onCreate.
    	AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	int trackToStartAt = contextMenuInfo.position + positionOffset;
    	if (playlist != null) {
    		if (playlist.isValidIndex(trackToStartAt)) {
    			AudioItem audioItem = playlist.getItem(trackToStartAt);
    			if (audioItem != null) {
    				menu.setHeaderTitle(audioItem.getTitle());
	        		menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
    			} else {
    				menu.setHeaderTitle(R.string.audio_context_menu_title);
    			}
	    		if (ringtoneEnabled && hasPhone())
	    			menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
	    		if (notificationEnabled)
	    			menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
	    		if (alarmEnabled)
	    			menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
	    		if (shareEnabled)
	    			menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
    		}
    	}
     }
    
    /**
     * Dialog 2 is the track info dialog; its view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can fill and read it. Dialog 3 is the indeterminate progress shown while
     * metadata loads.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	switch (id) {
    	case 0:
    		return DialogFactory.createDialog(this);
    	case 2:
    		LayoutInflater factory = LayoutInflater.from(this);
    		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new Radio84095TrackInfoOkListener(this))
            .setOnCancelListener(new Radio84095TrackInfoCancelListener(this))
            .create();
    	case 3:
    		ProgressDialog gettingTrackProgress = new ProgressDialog(this);
            gettingTrackProgress.setMessage(getString(R.string.getting_track_info));
            gettingTrackProgress.setIndeterminate(true);
            gettingTrackProgress.setOnCancelListener(new Radio84095GettingTrackInfoCancelListener(this));
            return gettingTrackProgress;
    	default:
    		return super.onCreateDialog(id);
    	}
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);

    	if (shareVisible) {
	    	MenuItem item = menu.findItem(R.id.share);
	    	if (item != null) {
	            ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
	            provider.setShareHistoryFileName("share_history.xml");
	            provider.setShareIntent(createShareIntent());
	    	}
    	} else
    		menu.removeItem(R.id.share);
    	
        inflater.inflate(R.menu.default_options_menu, menu);
        // Only expandable lists keep the refresh item; a spinner requested before the menu existed
        // is shown now.
        if (refreshNeeded) {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (refreshing)
        		showRefreshing();
        } else {
	    	refreshItem = null;
	    	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata fetch and drops references to the service and background image;
     * bindings and receivers were already released in onStop.
     */
    @Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
	
		super.onDestroy();
        
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
		}
		        
        gettingItem = null;
        
        audioService = null;
        
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Converts the row to a playlist index; negative results are ignored.
        int track = position + positionOffset;
    	if (track >= 0) {
        	playTrack(track);
        }
        super.onListItemClick(l, v, position, id);
    }
    
	/**
	 * Handled items set done, and unhandled ones go to ActionBarHelper and then to the default
	 * handler. The shuffle items leave done false, so those handlers see them too.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean done = false;
    	switch (item.getItemId()) {
	    case R.id.shuffle_mode_off:
	    	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    	break;
	    case R.id.shuffle_mode_on:
	    	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    	break;
	    case R.id.repeat_mode_off:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.OFF, null);
		    	done = true;
	    	}
	    	break;
	    case R.id.repeat_mode_single:
	    	if (playlist != null) {
		    	setRepeatMode(RepeatMode.ONE_TRACK, null);
	    		done = true;
	    	}
	    	break;
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    		done = true;
	    	}
	    	break;
	    case R.id.share:
		    startActivity(createShareIntent());
	    	done = true;
	    	break;
	    case R.id.stop:
	    	if (audioService != null) {
	        	Intent intent = 
	        		new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	       		startService(intent);
	    	}
    		done = true;
	    	break;
	    case R.id.goto_current_track:
	    	// Scrolls only when the service plays this list, shifting the index back into a list
	    	// position.
	    	if (isPlayingPlaylist() && playlist.getCurrentIndex() != -1) {
	    		getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
	    	} else {
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	}
			done = true;
	    	break;
			// Saves the scroll position first so updateList returns to it once the expansion
			// broadcast arrives.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				done = true;
				break;
    	}
    	if (!done) {
    		if (!ActionBarHelper.handleOptionsItem(this, item))
		    	done = super.onOptionsItemSelected(item);
    		else
    			done = true;
    	}
    	return done;
    }
    
    /**
     * Prefers the service's now-playing text, ignoring the no-track placeholder, plus the URI when
     * the item is shareable. Without a current service track it uses the screen list's current
     * item. An empty result falls back to the app title.
     */
    private Intent createShareIntent() {
        String play = "";

		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
	    		play = getString(R.string.listening_to, title);
	    	AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.shouldShareUri())) {
				if (play.length() > 0)
					play += " ";
				play += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem audioItem = playlist.getCurrentItem();
			play = listeningText(audioItem);
		}
		if (play.length() == 0)
			play = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, play);
		return sendIntent;
    }
    
    /**
     * Saves the scroll position each time the screen leaves the foreground and clears the flag set
     * by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
		AdManager.onPause(this);
    	super.onPause();
        saveListState();
        retainingInstance = false;
    }
    
    /**
     * For dialog 2, fills each info field and hides its heading, rule and text when the value is
     * empty, and shows a placeholder for a missing title. For dialog 3, starts a metadata task
     * chosen by item kind: remote for live streams, an asset descriptor for packaged assets, and a
     * local lookup otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == 2) {
    		if (showingTrackInfo) {
    			View view = trackInfoView;
    			if ((view != null)) {
	    			TextView titleView = (TextView)view.findViewById(R.id.title_text);
	    			if (titleView != null) {
	    				if ((infoTitle != null) && (infoTitle.length() > 0))
	    					titleView.setText(infoTitle);
	    				else
	    					titleView.setText(getString(R.string.track_has_no_title));
	    			}
	    			
	    			View artistHeadingView = view.findViewById(R.id.artist_heading);
	    			View artistLineView = view.findViewById(R.id.artist_line);
	    			TextView artistTextView = (TextView)view.findViewById(R.id.artist_text);
	    			if ((infoArtist != null) && (infoArtist.length() > 0)) {
	    				if (artistHeadingView != null)
	    					artistHeadingView.setVisibility(View.VISIBLE);
	    				if (artistLineView != null)
	    					artistLineView.setVisibility(View.VISIBLE);
	    				if (artistTextView != null) {
		        			artistTextView.setText(infoArtist);
		        			artistTextView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (artistHeadingView != null)
	    					artistHeadingView.setVisibility(View.GONE);
	    				if (artistLineView != null)
	    					artistLineView.setVisibility(View.GONE);
	    				if (artistTextView != null) {
		        			artistTextView.setVisibility(View.GONE);
	    				}
	    			}
	    			
	    			View albumHeadingView = view.findViewById(R.id.album_heading);
	    			View albumLineView = view.findViewById(R.id.album_line);
	    			TextView albumTextView = (TextView)view.findViewById(R.id.album_text);
	    			if ((infoAlbum != null) && (infoAlbum.length() > 0)) {
	    				if (albumHeadingView != null)
	    					albumHeadingView.setVisibility(View.VISIBLE);
	    				if (albumLineView != null)
	    					albumLineView.setVisibility(View.VISIBLE);
	    				if (albumTextView != null) {
	    					albumTextView.setText(infoAlbum);
	    					albumTextView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (albumHeadingView != null)
	    					albumHeadingView.setVisibility(View.GONE);
	    				if (albumLineView != null)
	    					albumLineView.setVisibility(View.GONE);
	    				if (albumTextView != null) {
	        				albumTextView.setVisibility(View.GONE);
	    				}
	    			}

	    			View yearHeadingView = view.findViewById(R.id.year_heading);
	    			View yearLineView = view.findViewById(R.id.year_line);
	    			TextView yearTextView = (TextView)view.findViewById(R.id.year_text);
	    			if ((infoYear != null) && (infoYear.length() > 0)) {
	    				if (yearHeadingView != null)
	    					yearHeadingView.setVisibility(View.VISIBLE);
	    				if (yearLineView != null)
	    					yearLineView.setVisibility(View.VISIBLE);
	    				if (yearTextView != null)  {
	    					yearTextView.setText(infoYear);
	    					yearTextView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (yearHeadingView != null)
	    					yearHeadingView.setVisibility(View.GONE);
	    				if (yearLineView != null)
	    					yearLineView.setVisibility(View.GONE);
	    				if (yearTextView != null)  {
	    					yearTextView.setVisibility(View.GONE);
	    				}
	    			}

	    			View shoutcastHeadingView = view.findViewById(R.id.shoutcast_heading);
	    			View shoutcastLineView = view.findViewById(R.id.shoutcast_line);
	    			TextView shoutcastTextView = (TextView)view.findViewById(R.id.shoutcast_text);
	    			if ((infoShoutcast != null) && (infoShoutcast.length() > 0)) {
	    				if (shoutcastHeadingView != null)
	    					shoutcastHeadingView.setVisibility(View.VISIBLE);
	    				if (shoutcastLineView != null)
	    					shoutcastLineView.setVisibility(View.VISIBLE);
	    				if (shoutcastTextView != null) {
	    					shoutcastTextView.setText(infoShoutcast);
	    					shoutcastTextView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if (shoutcastHeadingView != null)
	    					shoutcastHeadingView.setVisibility(View.GONE);
	    				if (shoutcastLineView != null)
	    					shoutcastLineView.setVisibility(View.GONE);
	    				if (shoutcastTextView != null) {
	    					shoutcastTextView.setVisibility(View.GONE);
	    				}
	    			}

	    			View descriptionHeadingView = view.findViewById(R.id.description_heading);
	    			View descriptionLineView = view.findViewById(R.id.description_line);
	    			final TextView descriptionTextView = (TextView)view.findViewById(R.id.description_text);
	    			if ((infoDescription != null) && (infoDescription.length() > 0)) {
	    				if (descriptionHeadingView != null)
	    					descriptionHeadingView.setVisibility(View.VISIBLE);
	    				if (descriptionLineView != null)
	    					descriptionLineView.setVisibility(View.VISIBLE);
	    				if (descriptionTextView != null) {
	    					descriptionTextView.setText(infoDescription);
	    					descriptionTextView.setVisibility(View.VISIBLE);
	    					final ScrollView scrollView = (ScrollView)view.findViewById(R.id.scrollview);
	    			        // Posted instead of run directly, so the saved offset is applied after
	    			        // the new text has been laid out.
	    			        if (scrollView != null)
	    			        	scrollView.post(new Radio84095TrackInfoScrollRestorer(this, scrollView));
	    				}
	    			} else {
	    				if (descriptionHeadingView != null)
	    					descriptionHeadingView.setVisibility(View.GONE);
	    				if (descriptionLineView != null)
	    					descriptionLineView.setVisibility(View.GONE);
	    				if (descriptionTextView != null) {
	    					descriptionTextView.setVisibility(View.GONE);
	    				}
	    			}
	    		}
			}
    	} else if (id == 3) {
    		final AudioItem item = gettingItem;
    		if (item != null) {
    			if (item.getType().isLiveStream()) {
					gettingItem = item;
            		RemoteInfoTask task = new RemoteInfoTask(new MetadataCallback2(this, item));
            		trackInfoTask = task;
        			task.execute(item.getUri());
			} else {
    				gettingItem = item;
            		Radio84095RetrieverHandler retrieverHandler = new Radio84095RetrieverHandler(this, item);
            		if (item.isAsset()) {
	            		MetadataLoadTask infoTask = new MetadataLoadTask(retrieverHandler);
	            		trackInfoTask = infoTask;
	            		try {
	        				String filename = item.getUri();
	        				String theFolder = playlist != null ? playlist.getFolder() : null;
	        				// Assets sit under the playlist folder when one is set, so the path
	        				// becomes folder/filename.
	        				if (theFolder != null && !"".equals(theFolder))
	        					filename = theFolder + "/" + filename;
	            			AssetFileDescriptor afd = getAssets().openFd(filename);
	            			infoTask.execute(new AssetFileDescriptor[] {afd});
	        			} catch (IOException e) {
	        				e.printStackTrace();
	        				trackInfoTask = null;
	        				gettingItem = null;
	        				if (handler != null) {
	        					handler.post(new Radio84095ShowTrackInfoRunnable(this, item));
	        				}
	        			}
            		} else {
            			// Not a local asset.
	            		LocalInfoTask mp3InfoTask = new LocalInfoTask(retrieverHandler);
	            		trackInfoTask = mp3InfoTask;
	            		mp3InfoTask.execute(item.getUri());
            		}
    			}
    		} else if (handler != null) {
    			// With no pending item, an error runnable is posted instead of starting a fetch.
    			handler.post(new Radio84095TrackInfoErrorRunnable(this));
    		}
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * For expandable lists, re-reads the manager's stored status: an expanded list is expanded
	 * again, and a saved one is reloaded if it is under a day old.
	 */
	@Override
    protected void onRestart() {
		super.onRestart();
		
    	if (expandable) {
            AdManager.onRestart();
        	PlaylistStatus status = Radio84095_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED)
        		expandPlaylist();
        	else if(status == PlaylistStatus.SAVED) {
        		loadPlaylist(86400000L);
        	}
    	}
    }

	/**
	 * Held until onResume, when the list view can take it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (listState != null) {
	        getListView().onRestoreInstanceState(listState);
			listState = null;
	    }
		AdManager.onResume(this);
	}
	
    /**
     * Marks that a configuration change is keeping this instance; onPause clears the flag.
     */
    @Override 
    public Object onRetainNonConfigurationInstance() { 
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back; the scroll offset is
     * saved only while the info dialog is showing.
     */
    @Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
	    state.putParcelable("listState", listState);
        if (gettingItem != null)
        	state.putParcelable("GettingTrackInfo", gettingItem);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
			if (trackInfoView != null) {
				final View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					scrollY = scrollView.getScrollY();
					state.putInt("TrackInfoScrollY", scrollY);
				}
			}
    	state.putString("TrackInfoTitle", infoTitle);
    	state.putString("TrackInfoAlbum", infoAlbum);
    	state.putString("TrackInfoArtist", infoArtist);
    	state.putString("TrackInfoYear", infoYear);
    	state.putString("TrackInfoShoutcast", infoShoutcast);
    	state.putString("TrackInfoDescription", infoDescription);
    	state.putBoolean("StartProgressWhenActionReady", refreshing);
    	state.putBoolean("NeedRefreshAction", refreshNeeded);
    	state.putBoolean("PlaylistIsExpandable", expandable);
    	state.putString("StatusText", statusText);
	}
	
    /**
     * Binds the audio service at most once per start, using player type 3, and binds the cache
     * service. It registers each of the four receivers only if not already registered, so repeated
     * starts don't double-register. Finally it syncs the display with the service.
     */
    @Override
    protected void onStart() {
		super.onStart();
		
		AdManager.onStart(this);

    	ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);
    
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // If there's an audio service running, hook up.
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
	    	Intent intent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null,
					this, AudioService.class);
	    	intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
		    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

    	if (!serviceReady) {
			// The bind is skipped while serviceReady says a cache connection is already up.
			bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
			cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Radio84095$AudioCacheServiceReceiver();
			// This receiver gets its screen through a field rather than a constructor, so the
			// field is set before registration.
			cacheReceiver.radio = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}
		if (audioServiceReceiver == null) {
    		IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Radio84095$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null)
    			registerReceiver(audioServiceReceiver, intentFilter);
    	}
    	
    	if (ringtoneReceiver == null) {
    		IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Radio84095$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null)
    			registerReceiver(ringtoneReceiver, intentFilter);
    	}

    	if (playlistManagerReceiver == null) {
    		IntentFilter intentFilter = new IntentFilter("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		intentFilter.addAction("com.mivorio.dev331365.app427688.Radio84095.PlaylistManager.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Radio84095$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null)
    			registerReceiver(playlistManagerReceiver, intentFilter);
        }

    	// Shows the service's current state right away instead of waiting for the next broadcast.
    	refreshPlayback();
    }

	/**
	 * Releases what onStart set up: the cache binding, every receiver and the audio binding. It
	 * also saves an expandable list unless the manager is already saving or expanding. Cached
	 * views are dropped so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
        super.onStop();
		if (serviceReady) {
			unbindService(cacheServiceConnection);
			serviceReady = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
        if (expandable && !Radio84095_PlaylistManager.isSavingOrExpanding(this))
        	savePlaylist();
		
		if (playbackTask != null) {
			playbackTask.cancel(true);
			playbackTask = null;
		}

        // bindRequested counts too, so a bind started in onStart or playTrack is undone even if
        // its connection never reported in.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
		AdManager.onStop(this);
    }
    
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
}
