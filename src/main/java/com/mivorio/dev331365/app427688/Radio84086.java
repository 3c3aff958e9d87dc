/*
 * An Android list screen that shows a radio playlist and drives a separately running AudioService,
 * with an AudioCacheService for downloads. The playlist is either built at once from string-array
 * resources or, when it holds entries that need expanding, loaded and expanded by the
 * Radio84086_PlaylistManager service, which answers through broadcasts. onStart binds the services
 * and registers four broadcast receivers that call back into this class's package-visible fields
 * and methods; onStop unbinds and unregisters them. isServiceUsingPlaylist() gates much of the
 * playback display, so buttons, time text and the row highlight follow the service only while its
 * playlist matches this screen's.
 */
package com.mivorio.dev331365.app427688;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Radio84086 extends SherlockListActivity implements
        View.OnClickListener {
    private static boolean debugEnabled = true;

    /**
     * Last text given to setTrackTitle; the receivers compare it with the no-track string, and it
     * is saved and restored as StatusText.
     */
    String statusText;

    TextView timeCurrentView;
    SeekBar    seekBar;
    /**
     * Stays -1 until onCreate reads the display's rotation.
     */
    private int displayRotation = -1;
    /**
     * Scroll offset of the track-info dialog, saved as TrackInfoScrollY and read back in onCreate
     * with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * onPrepareDialog fills the track-info dialog only while this is true; it is saved and
     * restored with the instance state.
     */
    boolean showingTrackInfo;
    private View trackInfoView;

    // Action bar data
    int themeColor = -1;

    // Player related data
    Playlist               playlist;

    /**
     * Replaced in onStart by the playback mode stored in the preferences, so STREAM holds only
     * until the first start.
     */
    private PlayerMode       playerType             = PlayerMode.STREAM;
    AudioService             audioService;

    private Toast            radioToast             = null;

    /**
     * serviceBound and bindPending together keep bindService from being called twice for the
     * player; onStop unbinds when either is set and clears both.
     */
    boolean                  serviceBound           = false;
    private boolean          bindPending            = false;
    AudioCacheService        audioCacheService;

    // Context menu related data
    private boolean          ringtoneEnabled        = false;
    private boolean          notificationEnabled    = false;
    private boolean          alarmEnabled           = false;
    private boolean          shareEnabled           = true;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean          configChanging;
    /**
     * When set, the next updateListAdapter call with a playlist and a service present may start
     * track 0, and then clears it; onCreate clears it on each create.
     */
    boolean                  needsPlaylistSync;

    // Misc.
    private ServiceConnection playerConnection      = new RadioServiceConnection(this);
    private ServiceConnection cacheConnection       = new CacheServiceConnection(this);

    /**
     * Drives a VisibilityToggle on this activity's time view; the audio receiver starts it on
     * pause and stops it on play, prepare and stop.
     */
    ProgressTimer            progressTimer          = new ProgressTimer(new VisibilityToggle(this));
    /**
     * Posted on the time view one second ahead by updateNowPlayingUi while the service is playing.
     */
    Runnable                 progressUpdater        = new ProgressUpdater(this);

    /**
     * While false, onStart binds the cache service; onStop unbinds the cache connection only when
     * it is true, and then clears it.
     */
    boolean                  pendingSetup;
    boolean                  autoPlayDisabled       = false;

    private Radio84086$AudioServiceReceiver    audioServiceReceiver;
    private Radio84086$AudioCacheServiceReceiver cacheReceiver;
    private Radio84086$SetRingtoneReceiver     ringtoneReceiver;
	private Radio84086$PlaylistManagerReceiver playlistReceiver;
	
	private static ActionBarHelper2 actionBarHelper2 = new ActionBarHelper2();
    
	// Metadata dialog related data
    AudioItem                pendingTrackInfoItem;
    String                   trackInfoTitle;
    String                   trackInfoAlbum;
    String                   trackInfoArtist;
    String                   trackInfoYear;
    String                   trackInfoShoutcast;
    String                   trackInfoDescription;
    /**
     * Running info lookup, cancelled in onDestroy.
     */
    TaskCallback            trackInfoTask;
	
	/**
	 * Created on the thread that builds the activity, so runnables posted to it after an info
	 * failure run on the UI thread.
	 */
	private final Handler  uiHandler       = new Handler();
	/**
	 * Cache sync task; refreshCacheState replaces it and onStop cancels it.
	 */
	private RadioCacheSyncTask playlistTask;
	/**
	 * Whether the playlist has entries the manager must expand; it chooses between a manager load
	 * and a direct build in onCreate, and gates the work in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * List scroll state restored in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Null until the options menu keeps the refresh item, and null again when the refresh action
	 * is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Spinner request made while refreshMenuItem did not exist yet; onCreateOptionsMenu applies it
	 * once the item is there.
	 */
	private boolean showRefreshProgress;
	private boolean needRefreshAction;
	/**
	 * Added to list positions to get playlist indexes and subtracted when selecting a row by
	 * index; nothing in this class assigns it, so it keeps its default of 0 and positions equal
	 * indexes.
	 */
	private int listOffset;

	private ImageView albumArtView;

	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * File the playlist manager loads, saves and expands into for this screen.
	 */
	private static final String PLAYLIST_FILENAME = "Radio84086_playlist.json";

	private boolean showShareAction = false;

    /**
     * Builds the share text for an item: the station title, then its non-empty song title, artist
     * and album in parentheses separated by commas, then the URI when shouldShareUri() is set.
     * Without a station title it falls back to the URI alone. Example: station Radio One, song
     * Hello, no artist, album Best gives Radio One (Hello, Best). The result always goes through
     * the listening_to format string, including for a null item, where the argument is empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            String stationName = item.getTitle();

            if (stationName != null && stationName.length() > 0) {
                text = stationName;
                
                String title  = item.getSongTitle();
                String artist = item.getArtist();
                String album  = item.getAlbum();
                
                boolean detailsFound = false;
                
                if (title != null && title.length() > 0) {
                    detailsFound = true;
                }
                
                if (artist != null && artist.length() > 0) {
                    detailsFound = true;
                }
                
                if (album != null && album.length() > 0) {
                    detailsFound = true;
                }
                
                if (detailsFound) {
                    text += " (";
                    
                    if (title != null && title.length() > 0) {
                        text += title;
                    
                        if (artist != null && artist.length() > 0) {
                            text += ", " + artist;
                        }
                        
                        if (album != null && album.length() > 0) {
                            text += ", " + album;
                        }
                    } else if (artist != null && artist.length() > 0) {
                        text += artist;
                        
                        if (album != null && album.length() > 0) {
                            text += ", " + album;
                        }
                    } else if (album != null && album.length() > 0) {
                        text += album;
                    }
                    
                    text += ")";
                }
                
                // The URI is appended, after a space when text precedes it, only in the branch
                // with a station title; the URI-only branch already consists of it.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    
                    text += item.getUri();
                }
            } else {
                String address = item.getUri();
                
                if (address != null && address.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Starts SetRingtoneService for the item at a playlist index with a RingtoneManager type. It
     * refuses with a toast when external storage is not mounted, when there is no playlist, when
     * the index is invalid, when the item is a live stream, or when a ringtone, rather than a
     * notification or alarm sound, is asked for on a device whose telephony reports no phone type.
     */
    private void setAsRingtone(int position, int type) {
        final String extStorageState = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            if (playlist != null) {
                AudioItem item = null;
                
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                
                if (item != null) {
                    RadioType    hostType = item.getType();
                    
                    // The live-stream toast names the requested kind of sound through
                    // getRingtoneTypeName, which throws for a type outside the three
                    // RingtoneManager constants.
                    if (hostType.isLiveStream()) {
                        Toast.makeText(Radio84086.this, 
                                       getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
                                       Toast.LENGTH_LONG).show();
                    } else if (isPhoneDevice() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);

                        // The playlist folder is sent with the item; for assets, onPrepareDialog
                        // likewise joins folder and URI into the file path.
                        setRingtone.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtone.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtone.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(setRingtone);
                    } else {
                        Toast.makeText(Radio84086.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Radio84086.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio84086.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio84086.this, 
                           getString(
                               R.string.unable_to_set_no_external_storage, 
                               getRingtoneTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as the
     * MAX_AGE_MILLISECS extra; PlaylistManagerReceiver handles the PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED replies.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent LoadPlaylist = new Intent("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.action.LOAD", null, this, Radio84086_PlaylistManager.class);

        LoadPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        LoadPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        
        startService(LoadPlaylist);
    }

    /**
     * Creates the PlaylistAdapter on first use or points the existing one at the current playlist,
     * then scrolls to the position savePlaybackState stored. With needsPlaylistSync set and both a
     * playlist and a service present, it may start track 0, then clears the flag. A null listView
     * makes the call do nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84086));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
        
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop   = prefs.getInt("listTop",   0);

                // listIndex is the first visible row and listTop its pixel offset, so the list
                // reopens where it was left; both default to 0, the top of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        
            if (needsPlaylistSync && playlist != null && audioService != null) {
                // hasCommonTracks tells whether the stopped service is on a list that matches this
                // one; in that case playback is not restarted from track 0.
                boolean hasCommonTracks = playlist.matches(audioService.getPlaylist());
            
                // Playback is started only when the service is doing nothing, or is stopped on an
                // unrelated list, as in the other screens. A service busy with any list is left alone.
                if (audioService.isIdle() || (audioService.isStopped() && !hasCommonTracks)) {
                    playTrack(0);
                }
            
                // Cleared whether or not playback started, but only once a playlist and a service
                // were both there to check.
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to the screen's playlist and to the service's own copy so both agree,
     * stores it under PLAYLIST_MODE in the AudioActivity preferences, and toasts text when it is
     * non-empty; either playlist may be absent and is then skipped.
     */
    private void setPlaylistMode(PlaylistMode mode, String text) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        
        Playlist servicePlaylist = null;
        
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
    
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
    
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
        
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
    
        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Sets the repeat mode on the service itself and on the screen's playlist, stores it under
     * REPEAT_MODE in the same preferences file as the playlist mode, and toasts text when it is
     * non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showToast(text);
        }
    }

    /**
     * Reuses one Toast so quick successive mode changes replace the shown message instead of
     * queueing several toasts; null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.radioToast == null) {
                this.radioToast = Toast.makeText(Radio84086.this, "", Toast.LENGTH_SHORT);
            }

            if (this.radioToast != null) {
                this.radioToast.setText(text);
                this.radioToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Forced false while the service plays another list, so this screen keeps showing play;
        // exactly one of the play and pause buttons is visible afterwards when both are found.
        playing = playing && isServiceUsingPlaylist();

        // Buttons are looked up lazily, and a missing one is skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the track with the given URI has a downloaded copy in the cache
    boolean isTrackCached(String uri) {
        // An unbound cache service or a null or empty URI gives false without touching the file
        // system.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Sets the playlist's current index, hands the playlist to the service and sends it a play
     * intent carrying TRACK_INDEX. The item is read through the list adapter, so the position must
     * be a valid adapter index; nothing is sent while no service object is connected. If the
     * player is not bound yet, the same intent is used to bind it once; otherwise the now-playing
     * display is refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setResumeOnStart(false);

            Intent playTrack = new Intent(audioService.getPlayAction(), null, Radio84086.this, audioService.getClass());

            playTrack.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", position);
            startService(playTrack);
            // Clearing the cached title view lets updateNowPlayingUi set the title again, since it
            // does so only while trackTitleView is null.
            this.trackTitleView = null;
            
            if (!serviceBound) {
                if (!bindPending) {
                    bindPending = true;
                    bindService(playTrack, this.playerConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                updateNowPlayingUi();
            }
        }
    }

    // Hands the new playlist to the service, keeping the track the service is playing selected
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new list nothing happens. A service with no playlist simply
        // receives the new one; otherwise the new list first takes over the service's current
        // index and player state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {

                // When the service's list equals the screen's current playlist, the index search
                // is skipped and only the player state is copied.
                if (!servicePlaylist.equals(playlist)) {
                    // A service list that does not match the new one is left in place, and the
                    // service is not updated at all.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is reused when its item there is the service's current
                    // item; otherwise the current item is searched in the new list, by item and
                    // then by URI. Example: service index 3 holds a different item, and the
                    // current item sits at 5 in the new list, so 5 is used.
                    int index = servicePlaylist.getCurrentIndex();

                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();

                        if (serviceItem != null) {
                            index = newPlaylist.indexOf(serviceItem);

                            if (index == -1) {
                                // Try again by using the URI
                                index = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or one past the end leaves the new list's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Keeps the new list's player state equal to the service's before the service
                // receives it.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Lazily finds the elapsed-time view; the receivers pass 0:00 on a reset and TimeFormatter
     * output on a position change.
     */
    void setCurrentTimeText(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or
     * TYPE_ALARM (4), the three values onContextItemSelected uses.
     */
    private String getRingtoneTypeName(int type) {
        String result;
        
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return result;
    }

    void setTrackTitle(String text) {
        // Stored even when the view is missing, so the text still reaches onSaveInstanceState and
        // the receivers' comparisons.
        this.statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a playlist without setTracks, publishes it through the manager's static
     * setLoadedPlaylist, and starts an EXPAND request naming the four track string arrays and
     * asking for a save afterwards. The refresh spinner then runs until PLAYLIST_EXPANDED or an
     * expansion error arrives. If the builder returns null, a toast is shown and the adapter is
     * refreshed with the current playlist instead.
     */
    final void expandPlaylist() {
        Intent expandPlaylist = new Intent("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio84086_PlaylistManager.class);

        PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
        // RepeatMode.OFF is only provisional: the receiver applies the old list's repeat mode when
        // it adopts the expanded result.
        Playlist newPlaylist = playlistBuilder.setPath("Radio84086/radio_playlist_427688_331365_84086")
                                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                  .setPlaylistMode(getPlaylistMode())
                                  .setRepeatMode(RepeatMode.OFF)
                                  .setOwner(this.getClass().getName())
                                  .build();
        
        if (newPlaylist != null) {
            Radio84086_PlaylistManager.setLoadedPlaylist(newPlaylist);
            
            expandPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84086_track_files);
            expandPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84086_track_titles);
            expandPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84086_track_descriptions);
            expandPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84086_track_types);
            expandPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            expandPlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(expandPlaylist);
            showRefreshProgress();
        } else {
            Toast.makeText(Radio84086.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Returns the mode of the screen's playlist, else the service's, else SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
    
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
    
        return result;
    }

    /**
     * Stores the list's first visible row and its top offset, which updateListAdapter reads back,
     * plus the playlist's player-state name and current index under playerState and currentTrack,
     * in this activity's private preferences.
     */
    private void savePlaybackState() {
        int  listIndex = getListView().getFirstVisiblePosition();
        View listItem  = getListView().getChildAt(0);
        // With no rows laid out getChildAt(0) is null, and the offset falls back to 0.
        int  listTop   = (listItem == null ? 0 : listItem.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop",   listTop);
            
                if (playlist != null) {
                    editor.putString("playerState",  playlist.getPlayerState().name());
                    editor.putInt("currentTrack",    playlist.getCurrentIndex());
                }
            
                editor.commit();
            }
        }
    }

    /**
     * Redraws the rows' cache marks and runs the cache task again, which brings the cache
     * index in line with the files and the player.
     */
    void refreshCacheState() {
        // An older task is asked to stop before a new one starts; a fresh AsyncTask is needed each
        // time because one instance can execute only once.
        if (playlistTask != null) {
            playlistTask.cancel(true);
        }
        playlistTask = new RadioCacheSyncTask();
        playlistTask.radio = this;
        playlistTask.execute();
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager is told first, and the default back handling then finishes the screen.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Handles the control buttons and the shuffle and repeat indicators. Play hands this screen's
	 * playlist to the service before starting it at the current index, or 0 with no playlist, so
	 * pressing play moves the service onto this list. Previous and next go through the service
	 * when it is on this list; otherwise they only move the local list's index and redraw the
	 * rows.
	 */
	@Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    Intent playTrack = new Intent(audioService.getPlayAction(), null, Radio84086.this, audioService.getClass());

                    playTrack.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    playTrack.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);

                    startService(playTrack);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(), null, Radio84086.this, audioService.getClass());
                    startService(pause);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopService = new Intent(audioService.getStopAction(), null, Radio84086.this, audioService.getClass());

                    startService(stopService);
                }
            } else if (id == R.id.prev) {
                if (isServiceUsingPlaylist()) {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, Radio84086.this, audioService.getClass());
                    startService(prev);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio84086.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServiceUsingPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(), null, Radio84086.this, audioService.getClass());
                    startService(next);
                } else if (playlist != null) {
                    playlist.next(TrackAdvanceReason.MANUAL);

                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio84086.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }  else if (id == R.id.indicator_shuffle_box)  {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL turns
                // shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
                // playlist the cycle starts from OFF.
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
                }
            }
        }
    }

    /**
     * Menu items carry the list position as their id and the action as their group id; listOffset
     * turns the position into a playlist index. Groups 1, 2, 3, 4 and 6 match the entries
     * onCreateContextMenu adds, and groups 11 to 19 cover cache and playback actions. A handled
     * group returns true and an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int position = item.getItemId();

        // An id of -1 carries no list row, so the item goes straight to the superclass.
        if (position != -1) {
            position += this.listOffset;

            switch (item.getGroupId()) {
                case 1: {
                    if (ringtoneEnabled) {
                        // Groups 1, 2 and 3 pass 1, 2 and 4, the RingtoneManager ringtone,
                        // notification and alarm types; each enabled flag is checked here as well
                        // as when the menu is built.
                        setAsRingtone(position, 1);
                    }
                }
                break;

                case 2: {
                    if (notificationEnabled) {
                        setAsRingtone(position, 2);
                    }
                }
                break;

                case 3: {
                    if (alarmEnabled) {
                        setAsRingtone(position, 4);
                    }
                }
                break;

                case 4: {
                    if (shareEnabled) {
                        Intent share = null;

                        if (playlist != null) {
                            // getItem is called with the offset index without a validity check,
                            // unlike onCreateContextMenu, and a null item falls to the toast.
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);

                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Radio84086.this, this.themeColor));
                                }

                                share = new Intent(Intent.ACTION_SEND);

                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Radio84086.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Radio84086.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (share != null) {
                            startActivity(share);
                        }
                    }
                }
                break;

                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();

                            // Stored before showDialog(3) because onPrepareDialog reads
                            // pendingTrackInfoItem to start the lookup.
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                }
                break;

                case 11: { // Download the track
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);

                        // Items that are not cacheable or are live streams are skipped without a
                        // message.
                        if (audio != null && audio.isCacheable()) {
                            RadioType hostType = audio.getType();

                            if (!hostType.isLiveStream()) {
                                // With the cache service bound, download is called directly;
                                // otherwise a DOWNLOAD intent starts the service with the URI and
                                // the autoplay choice, true here and false for group 12.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audio.getUri(), false, true);
                                } else {
                                    Intent caeDownload = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    caeDownload.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audio.getUri());
                                    caeDownload.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
                                    startService(caeDownload);
                                }
                            }
                        }
                    }
                }
                break;

                case 12: { // Download the track without playing
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);

                        if (audio != null && audio.isCacheable()) {
                            RadioType hostType = audio.getType();

                            if (!hostType.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audio.getUri(), false, false);
                                } else {
                                    Intent caeDownload = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                                    caeDownload.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audio.getUri());
                                    caeDownload.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
                                    startService(caeDownload);
                                }
                            }
                        }
                    }
                }
                break;

                case 13: {
                    // Cancelling needs the bound cache service; without it the request is dropped.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audio = playlist.getItem(position);

                        if (audio != null) {
                            audioCacheService.cancelDownload(audio.getUri());
                        }
                    }
                }
                break;

                case 14: { // Play the track
                    // Groups 14 and 15 both start the track at this index.
                    playTrack(position);
                }
                break;
                
                case 15: { // Play the track
                    playTrack(position);
                }
                break;
                
                case 16: { // Pause the track if it is the one playing
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        // The track counts as playing only when the screen's list matches the
                        // service's and the index is its current one; otherwise the pause request
                        // is not sent.
                        boolean  playingTrack    = (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(position));
                        
                        if (playingTrack) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            
                            Intent pauseTrack = new Intent(audioService.getPauseAction(), null, Radio84086.this, audioService.getClass());
                            startService(pauseTrack);
                        }
                    }
                }
                break;
                
                case 17: { // Stop the track if it is the one playing
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        // Same test as the pause group, so stop acts only on the track the service
                        // is on.
                        boolean  playingTrack    = (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(position));

                        if (playingTrack) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                        
                            Intent stopTrack = new Intent(audioService.getStopAction(), null, Radio84086.this, audioService.getClass());
                            startService(stopTrack);
                        }
                    }
                }
                break;
                
                // Resets a track's progress: the cache service's stored progress for its URI goes
                // to 0, and when it is the service's current track the player is reset as well;
                // the rows redraw after either step.
                case 18: {
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                    
                        boolean  playingTrack    = (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(position));
                        boolean  refresh         = false;
                        
                        if (playingTrack) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            audioService.resetPlayer();
                            
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            refresh = true;
                        }
                        
                        if (refresh) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                    
                case 19: { // Remove the track from the cache
                    if (playlist != null) {
                        AudioItem audio = playlist.getItem(position);

                        if (audio != null) {
                            // Deleted through the bound cache service when there is one, otherwise
                            // through a DELETE intent that starts it.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audio.getUri());
                            } else {
                                Intent caeDelete = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                                caeDelete.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", audio.getUri());
                                startService(caeDelete);
                            }
                        }
                    }
                }
                break;

                default: {
                    return super.onContextItemSelected(item);
                }
            }

            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the list layout and the radio controls, wires the buttons, sets up the action bar
     * and context menu, and restores saved dialog and spinner state. It then obtains a playlist:
     * while the manager is idle, an expandable list is requested from it and any other list is
     * built directly from the four string arrays; while the manager is busy, its reply broadcast
     * supplies the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        // Inflate the controls
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, which leaves the inflated controls with the id from their own
            // layout.
            stub.setInflatedId(-1);

            View controls = stub.inflate();
        
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
        
                if (trackTitle != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a malformed string;
                        // catching it keeps the layout's own text color.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Do nothing for now
                    }
                }
            }
        }

        // Find the music controls and add OnClick listeners to the buttons
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(Radio84086.this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(Radio84086.this);
        }
        
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(Radio84086.this);
        }

        // -1 marks themeColor unset; it is filled with ActionBarHelper's navigation index for this
        // context.
        if (this.themeColor == -1) {
            this.themeColor = ActionBarHelper.getNavigationIndex((Context)this);
        }

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            ActionBarHelper.setDisplayOptions(bar, false, actionBarHelper2.shouldUseHomeAsUp(this, "list")); 
            ActionBarHelper.setupNavigation(Radio84086.this, bar, this.themeColor);
        }
        
        registerForContextMenu(getListView());

        View bgFrosting = (View)findViewById(R.id.background_frosting);
        
        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending = false;
        
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // True when a lookup item was saved or the info dialog was showing; it makes the
            // playlist load pass a max age of 0.
            trackInfoPending = (pendingTrackInfoItem != null ? true : showingTrackInfo);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restored through setTrackTitle so both the field and the title view show it again.
            statusText = savedInstanceState.getString("StatusText");
            
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            this.showRefreshProgress   = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction     = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable    = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on each create, so updateListAdapter starts no track until something sets the
        // flag.
        this.needsPlaylistSync = false;
                    
        // Requests are made only when the manager is neither loading nor expanding, which avoids a
        // second request on top of one still running.
        if (!Radio84086_PlaylistManager.isLoadingOrExpanding(this)) {
            // Playlists containing streams are expanded by the playlist manager
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio84086_track_types, R.array.Radio84086_track_files);
            
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, 24 hours; 0 is passed instead while a
                // track-info dialog is open or pending.
                requestPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
                playlist = playlistBuilder.setPath("Radio84086/radio_playlist_427688_331365_84086")
                                          .setTracks(this, R.array.Radio84086_track_files, R.array.Radio84086_track_titles, R.array.Radio84086_track_descriptions, R.array.Radio84086_track_types)
                                          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                          .setPlaylistMode(getPlaylistMode())
                                          .setRepeatMode(RepeatMode.OFF)
                                          .setOwner(this.getClass().getName())
                                          .build();
                updateListAdapter(getListView());
            }
        } else {
            // Without saved state the expandable and refresh flags are worked out again; with
            // saved state they were restored above.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio84086_track_types, R.array.Radio84086_track_files);
                this.needRefreshAction  = this.playlistExpandable;
            }
                
            // A running expansion gets its spinner back so it still shows after the screen is
            // recreated.
            if (Radio84086_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.onCreate(this);
        ServiceHelper.init(this);

        // Get the display rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info     = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The validity check uses the offset index, but the items store the raw adapter position,
        // because onContextItemSelected adds listOffset again.
        int                                position = info.position + this.listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Track info is offered only when the item exists; the other entries depend on the
                // enable flags, and the ringtone entry also on a phone device.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 is the track-info dialog whose view is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState, and 3 is an indeterminate
     * progress dialog shown while info is fetched; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch (id) {
            case 0: {
                result = DialogFactory.createDialog(this);
            }
            break;

            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(Radio84086.this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(this.trackInfoView)
                            .setPositiveButton(android.R.string.ok, new RadioClickListener(this))
                            .setOnCancelListener(new RadioCancelListener(this))
                            .create();
            }
            break;

            case 3: { // Get track information (metadata or from the web)
                ProgressDialog progressDlg = new ProgressDialog(Radio84086.this);

                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new RadioTaskCancelListener(this));
                result = progressDlg;
            }
            break;

            default: {
                result = super.onCreateDialog(id);
            }
            break;
        }

        return result;
    }

    /**
     * Inflates the radio menu, wiring or dropping the share item by showShareAction, and then the
     * default menu. When the refresh action is wanted its item is kept so showRefreshProgress can
     * place the spinner on it, and a spinner requested before the menu existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.showShareAction) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
        
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            if (this.showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);

        super.onDestroy();

        // A lookup still running is cancelled so its callback no longer has a task to report.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds listOffset to turn the row position into a playlist index; a negative index starts
        // nothing.
        int trackIndex = position + this.listOffset;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result  = false;

        // Items not handled here go to ActionBarHelper and then the superclass; the shuffle items
        // apply the mode but leave result false, so those handlers still see them.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, Radio84086.this, audioService.getClass());

                    startService(stop);
                }
                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so the rebuilt list reopens at it through
                // updateListAdapter, then the playlist is expanded again.
                savePlaybackState();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track: {
                // isServiceUsingPlaylist() already ensures playlist is not null; the row selected
                // is the current index minus listOffset.
                if (isServiceUsingPlaylist() && playlist.getCurrentIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                
                result = true;
            }
            break;

            default: {
            }
            break;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);

            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);

        super.onPause();

        // List position and player state are saved each time the screen leaves the foreground.
        savePlaybackState();

        configChanging = false;
    }

    /**
     * For dialog 2, fills the title and shows the artist, album, year, shoutcast and description
     * rows, each a heading, divider line and text, only when its value is non-empty. For dialog 3,
     * starts the lookup for pendingTrackInfoItem: RemoteInfoTask for live streams,
     * MetadataLoadTask on the asset file for asset items, and LocalInfoTask otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackTitle = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (trackTitle != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackTitle.setText(trackInfoTitle);
                    } else {
                        trackTitle.setText(getString(R.string.track_has_no_title));
                    }
                }

                View     artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View     artistLineView    = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView    = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }

                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }

                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View     albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View     albumLineView    = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView    = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }

                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }

                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View     yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View     yearLineView    = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView    = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }

                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }

                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View     shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View     shoutcastLineView    = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView    = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }

                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }

                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View     descripHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View     descripLineView    = trackInfoView.findViewById(R.id.description_line);
                TextView descripTextView    = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descripHeadingView != null) {
                        descripHeadingView.setVisibility(View.VISIBLE);
                    }

                    if (descripLineView != null) {
                        descripLineView.setVisibility(View.VISIBLE);
                    }

                    if (descripTextView != null) {
                        descripTextView.setText(trackInfoDescription);
                        descripTextView.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        
                        if (scrollView != null) {
                            // Posting defers the runnable until after the dialog's scroll view has
                            // gone through layout.
                            scrollView.post(new RadioScrollRunnable(Radio84086.this, scrollView));
                        }
                    }
                } else {
                    if (descripHeadingView != null) {
                        descripHeadingView.setVisibility(View.GONE);
                    }

                    if (descripLineView != null) {
                        descripLineView.setVisibility(View.GONE);
                    }

                    if (descripTextView != null) {
                        descripTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = pendingTrackInfoItem;

            if (audioItem != null) {
                boolean isStream = audioItem.getType().isLiveStream();

                if (isStream) {
                    pendingTrackInfoItem = audioItem;
                    RemoteInfoTask remoteTask = new RemoteInfoTask(new ShowMetadataCallback(this, audioItem));
                    trackInfoTask = remoteTask;
                    remoteTask.execute(audioItem.getUri());
                } else {
                    pendingTrackInfoItem = audioItem;
                    RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, audioItem);
                    
                    if (audioItem.isAsset()) {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                        trackInfoTask = metadataTask;
                        
                        try {
                            // The asset path is folder/URI when the playlist has a non-empty
                            // folder, else the URI alone. Example: folder radio and URI a.mp3 open
                            // radio/a.mp3.
                            String folder   = playlist != null ? playlist.getFolder() : null;
                            String filename = audioItem.getUri();
                            
                            if (folder != null && !("".equals(folder))) {
                                filename = folder + "/" + filename;
                            }
                            
                            AssetFileDescriptor fileInfo = getAssets().openFd(filename);
                            metadataTask.execute(new AssetFileDescriptor[] {fileInfo});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new RadioTrackInfoRunnable(Radio84086.this, audioItem));
                            }
                        }
                    } else {
                        LocalInfoTask localTask = new LocalInfoTask(callback);
                        trackInfoTask = localTask;
                        localTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item there is nothing to look up, and the failure runnable is
                // posted instead.
                if (this.uiHandler != null) {
                    this.uiHandler.post(new RadioUnableToGetInfoRunnable(Radio84086.this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists re-read the manager's saved status: EXPANDED triggers a fresh
        // expansion, SAVED a load with a 24-hour (86,400,000 ms) max age, and other states do
        // nothing.
        if (this.playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio84086_PlaylistManager.readStatus(this);
        
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Kept here and applied in onResume, after onCreate has had the chance to set the adapter.
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.listState != null) {
            // Applied once and then cleared, so a later resume does not jump back to an old scroll
            // position.
            getListView().onRestoreInstanceState(this.listState);
            listState = null;
        }

        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back: list scroll state, the pending
     * info item, the info dialog's fields and scroll, the spinner and refresh flags, and the
     * status text. The dialog's scroll offset is written only while it is showing and its view
     * exists.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        
        this.listState = getListView().onSaveInstanceState();
        
        state.putParcelable("listState", this.listState);
        
        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        state.putString("TrackInfoTitle",       trackInfoTitle);
        state.putString("TrackInfoAlbum",       trackInfoAlbum);
        state.putString("TrackInfoArtist",      trackInfoArtist);
        state.putString("TrackInfoYear",        trackInfoYear);
        state.putString("TrackInfoShoutcast",   trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", this.showRefreshProgress);
        state.putBoolean("NeedRefreshAction",            this.needRefreshAction);
        state.putBoolean("PlaylistIsExpandable",         this.playlistExpandable);
        
        state.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService once per start, guarded by serviceBound and bindPending, binds the cache
     * service unless pendingSetup is set, registers the four receivers when not already
     * registered, and then refreshes the now-playing display. The receivers are created here and
     * released in onStop, so broadcasts reach them only while the screen is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onStart(this);

        ActionBarHelper.selectNavigationItem(getSupportActionBar(), this.themeColor);

        // Read on each start so a change made in the preferences applies when the screen comes
        // back.
        playerType = PodcastPreferences.getPlaybackMode(this);

        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;

            Intent startServiceIntent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, Radio84086.this, AudioService.class);

            startServiceIntent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);

            bindService(startServiceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!pendingSetup) {
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Unlike the other receivers, this one receives its activity through its field rather
            // than a constructor.
            cacheReceiver = new Radio84086$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio84086$AudioServiceReceiver(Radio84086.this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
            
            filter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio84086$SetRingtoneReceiver(Radio84086.this);
            
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_LOADED");
            
            filter.addAction("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio84086$PlaylistManagerReceiver(Radio84086.this);
            
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // At this point audioService may still be null, in which case the call changes nothing.
        updateNowPlayingUi();
    }

    /**
     * Undoes onStart: unbinds the services, unregisters the receivers, cancels the cache task,
     * saves an expandable playlist unless the manager is already saving or expanding, and drops
     * cached views. Each unbind and unregister is guarded so a second stop without a start does
     * not repeat it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pendingSetup) {
            unbindService(cacheConnection);
            pendingSetup = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (this.playlistExpandable && !Radio84086_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (this.playlistTask != null) {
            playlistTask.cancel(true);
            this.playlistTask = null;
        }
        
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        
        // Dropping these cached views makes the next use look them up again, as setTrackTitle and
        // the Stopped-state handling do.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as a phone; only a reported PHONE_TYPE_NONE counts as
        // no phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's current track: its now-playing text unless it equals the no-track
     * string, plus the URI when shouldShareUri() is set. Without a service track, the screen's
     * current playlist item is used, and an empty result falls back to the app title. The intent
     * returned is a plain-text ACTION_SEND.
     */
    private Intent createShareIntent() {
        Intent   share = null;
        String   text = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
                                                
            if (title != null && title.length() > 0
            &&  !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null && audioItem.shouldShareUri()) {
                if (text.length() > 0) {
                    text += " ";
                }

                text += audioItem.getUri();
            }
        } else if (playlist != null && (playlist.getCurrentIndex() != -1)) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Radio84086.this, this.themeColor));
        }
                                
        share = new Intent(Intent.ACTION_SEND);

        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);

        return share;
    }

    /**
     * Shows the spinner at once when the refresh item exists; otherwise the request is remembered
     * and applied by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.showRefreshProgress = false;
        } else {
            this.showRefreshProgress = true;
        }
    }

    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        // Cleared even without a menu item, so a pending spinner request is dropped as well.
        this.showRefreshProgress = false;
    }

    final boolean isServiceUsingPlaylist() {
        // False with no service or no playlist, and otherwise whatever matches() reports for the
        // two lists.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Acts only while the service is on this screen's list. With a current track it sets the
     * elapsed time, 0:00 when the service reports -1, and while playing schedules progressUpdater
     * 1000 ms later on the time view; the title comes from the service only when no title view is
     * cached. The play and pause buttons then follow isPlaying().
     */
    final void updateNowPlayingUi() {
        if (audioService != null && isServiceUsingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currTime  = audioService.getCurrentPosition();

                if (currTime != -1) {
                    setCurrentTimeText(TimeFormatter.format(currTime));
                } else {
                    setCurrentTimeText("0:00");
                }

                boolean isPlaying = audioService.isPlaying();

                if (isPlaying) {
                    if (this.timeCurrentView != null) {
                        // Needs timeCurrentView; when setCurrentTimeText found no view, the
                        // updater is not scheduled.
                        this.timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

	/**
	 * The save intent carries only the file name; the list itself is handed over through
	 * setLoadedPlaylist before the request is started.
	 */
	final void savePlaylist() {
	    Intent savePlaylist = new Intent("com.mivorio.dev331365.app427688.Radio84086.PlaylistManager.action.SAVE", null, this, Radio84086_PlaylistManager.class);
	    savePlaylist.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	    Radio84086_PlaylistManager.setLoadedPlaylist(playlist);
	    startService(savePlaylist);
	}
}
