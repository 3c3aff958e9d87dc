/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * a bound AudioService through intents and direct calls. onStart binds the audio and cache
 * services and registers four receivers, whose callbacks land in the package-private methods here;
 * onStop undoes all of it. The playlist either comes straight from resource arrays or is loaded,
 * expanded and saved by Radio84103_PlaylistManager. That manager takes and returns the playlist
 * through a static current playlist and announces results by broadcast. A row position plus
 * positionOffset gives a playlist index, for clicks, context menus and scroll restore.
 */
package com.mivorio.dev331365.app427688;

import android.graphics.Color;
import android.os.AsyncTask;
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

public class Radio84103
        extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Preference key for the playlist's current index, written by savePreferences.
     */
    private static final String PEF_PLAYLIST = "currentTrack";

    /**
     * Preference key for the playlist's player state, stored as the enum constant's name.
     */
    private static final String PREF_PLAYER_STATE = "playerState";

    /**
     * Together with PREF_LIST_TOP, holds the first visible row and its pixel offset, written by
     * savePreferences and read back by updateListView.
     */
    private static final String PREF_LIST_INDEX = "listIndex";

    private static final String PREF_LIST_TOP = "listTop";

    /**
     * Shared preferences file that holds the persisted PLAYLIST_MODE and REPEAT_MODE names.
     */
    private static final String AUDIO_PREFERENCES_FILE = "com.mivorio.dev331365.app427688.AudioActivity";

    /**
     * Path given to every playlist this activity builds, both from the arrays and for expansion.
     */
    private static final String DEFAULT_PLAYLIST_BASENAME = "Radio84103/radio_playlist_427688_331365_84103";

    /**
     * File name the playlist manager loads from and saves to.
     */
    private static final String SAVED_PLAYLIST_NAME = "Radio84103_playlist.json";

    // Dialogs
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Progress dialog shown while a track's metadata loads; preparing it is what starts the
     * loader.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    static final private int MENU_SET_RINGTONE = 1;

    /**
     * Group ids of context menu items, whose item id is the list row; onContextItemSelected
     * switches on these same numbers written as literals.
     */
    static final private int MENU_SET_NOTIFICATION_TONE = 2;

    static final private int MENU_SET_ALARM_TONE = 3;

    static final private int MENU_SHARE = 4;

    static final private int MENU_TRACK_INFO = 6;

    private static boolean enabled = true;

    /**
     * Shared by every instance and asked in onCreate whether home acts as up.
     */
    private static ActionBarHelper2 themeProvider = new ActionBarHelper2();

    private Radio84103$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private AsyncTask playlistTask;

    /**
     * Content view of the track info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * Scroll offset of the track info text, saved in onSaveInstanceState while the dialog shows
     * and read back in onCreate.
     */
    int trackInfoScrollY;

    /**
     * Metadata shown in the track info dialog; a null or empty field hides its heading, line and
     * text.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose info is being fetched; it is saved in the instance state, so a recreated activity
     * knows a fetch was pending.
     */
    AudioItem pendingInfoItem;

    /**
     * Running metadata loader, cancelled in onDestroy.
     */
    TaskCallback infoTask;

    /**
     * True when the track arrays are expanded by the playlist manager rather than built here
     * directly; kept across recreation.
     */
    private boolean playlistExpandable;

    /**
     * When set, updateListView may start track 0 once a service is bound; onCreate clears it.
     */
    boolean needsSelectionRestore;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state from the saved instance, applied once in onResume.
     */
    private Parcelable listState;

    /**
     * Refresh action item, held only when needRefreshAction is set; null until the options menu
     * exists.
     */
    private MenuItem refreshItem;

    /**
     * Set when a refresh spinner was asked for before refreshItem existed, so onCreateOptionsMenu
     * shows it later.
     */
    private boolean progressRunning;

    /**
     * Whether the options menu keeps its refresh action; true for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Whether the track info dialog is up; saved, so the dialog content is filled again after
     * recreation.
     */
    boolean showingTrackInfo;

    /**
     * Added to list positions to get playlist indices, and subtracted to go back.
     */
    private int positionOffset;

    /**
     * Current playlist; the playlist manager receiver replaces it when a load or expansion
     * finishes.
     */
    Playlist playlist;


    /**
     * Found on demand by resetProgress and cleared in onStop; the audio receiver moves it on
     * position broadcasts.
     */
    SeekBar seekBar;

    TextView currentTimeView;

    private TextView trackTitleView;

    private ImageView albumArtView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Last title passed to setTrackTitle, kept even while no title view exists and saved across
     * recreation.
     */
    String statusText;

    /**
     * Bound audio service; callers check it for null, and onDestroy clears it.
     */
    AudioService audioService;

    private Radio84103$AudioServiceReceiver audioServiceReceiver;
    private Radio84103$AudioCacheServiceReceiver cacheReceiver;

    /**
     * onStart binds the cache service only while this is false, and onStop unbinds only while it
     * is true.
     */
    boolean cacheBound;

    /**
     * Bound cache service; while it is null, the cache actions start the service with an intent
     * instead.
     */
    AudioCacheService audioCacheService;

    private Radio84103$SetRingtoneReceiver ringtoneReceiver;

    // Theme style
    int themeId = -1;

    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerMode sourceType = PlayerMode.STREAM;

    /**
     * Single toast reused by showToast.
     */
    private Toast toast = null;

    /**
     * With serviceBinding, keeps onStart from binding the audio service twice.
     */
    boolean serviceBound = false;

    /**
     * Set once bindService is called and kept until onStop, so a bind still in progress is neither
     * repeated nor left bound.
     */
    private boolean serviceBinding = false;

    /**
     * Flags that gate the context menu entries and their handlers; of the four, only sharing
     * starts enabled.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * Chooses between a share action provider in the options menu and removing the share item.
     */
    private boolean shareMenuEnabled = false;

    boolean showingProgress = false;

    /**
     * Created with the activity, so the info runnables it posts run on the main thread after
     * onPrepareDialog returns.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation read at the end of onCreate; -1 when no display was found.
     */
    private int rotation = -1;

    private ServiceConnection audioServiceConnection = new Radio84103AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Radio84103CacheServiceConnection(this);

    /**
     * Position poller that startProgressTimer and stopProgressTimer control.
     */
    ProgressTimer positionPoller = new ProgressTimer(new Radio84103ProgressTimerListener(this));

    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new Radio84103ProgressUpdater(this);

    /**
     * Redraws the rows' cache marks.
     */
    void refreshCacheState() {
        // Redrawing the whole adapter lets each row read its cache state again; nothing happens
        // before an adapter is set.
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
        // AdManager sees the back press before the activity handles it.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    // android:onClick handlers.
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // The service gets the screen's playlist before the play intent, and playback
                // starts at the playlist's current index, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent oi =
                            new Intent(audioService.getPlayAction(), null, this,
                                    audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    oi.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", trackIndex);
                    oi.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
                    startService(oi);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the service steps tracks; otherwise only
                // the local current index moves and the rows redraw to show it.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as for previous, with a manual advance reason when moving locally.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(TrackAdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes; any mode other than sequential counts as shuffle
                // and is turned off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist it starts
                // from OFF, so the first tap gives ONE_TRACK.
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean retValue = true;
        int id = item.getItemId();

        // Item ids are the list rows set in onCreateContextMenu; -1 marks an item without a row,
        // which goes to the superclass.
        if (id != -1) {
            // Row plus positionOffset gives the playlist index that every case uses.
            int index = positionOffset + id;
            int groupId = item.getGroupId();
            // The group id chooses the action; 1 to 4 and 6 are the MENU constants, and each tone
            // or share case does nothing while its flag is off.
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(index);

                            if (ai != null) {
                                // describeNowPlaying wraps the item text in the listening-to
                                // string; an empty result falls back to the app title.
                                String message = describeNowPlaying(ai);
                                if (message.length() == 0) {
                                    message =
                                            getString(R.string.listening_to,
                                                    ActionBarHelper.getAppTitle(this, themeId));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            ai.getType().isLiveStream();
                            // onPrepareDialog reads the pending item to choose a loader, so it
                            // must be set before showDialog.
                            pendingInfoItem = ai;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded: through
                        // the bound service, or else by a DOWNLOAD intent carrying the URI with
                        // autoplay on.
                        if (ai != null && ai.isCacheable()) {
                            if (!ai.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(ai.getUri(), false, true);
                                } else {
                                    Intent i =
                                            new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", ai.getUri());
                                    i.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        // Same as the previous group, but with autoplay off.
                        if (ai != null && ai.isCacheable()) {
                            if (!ai.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(ai.getUri(), false, false);
                                } else {
                                    Intent i =
                                            new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class);
                                    i.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", ai.getUri());
                                    i.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
                                    startService(i);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        // Cancelling needs the bound cache service; without it nothing happens.
                        if (audioCacheService != null) {
                            AudioItem ai = playlist.getItem(index);
                            if (ai != null) {
                                audioCacheService.cancelDownload(ai.getUri());
                            }
                        }
                    }
                    break;
                // Both groups play the chosen row.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pauses only when the row is the current track of the playlist the service
                    // holds; before the pause intent, the service's playlist is refreshed and
                    // resume-on-start is turned off.
                    if (audioService != null && playlist != null) {
                        boolean pause = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                pause = true;
                            }
                        }
                        if (pause) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            Intent pauseIntent =
                                    new Intent(audioService.getPauseAction(), null, this,
                                            audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    // Stops under the same rule as pausing.
                    if (audioService != null && playlist != null) {
                        boolean stop = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                stop = true;
                            }
                        }
                        if (stop) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            Intent stopIntent =
                                    new Intent(audioService.getStopAction(), null, this,
                                            audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    // Resets saved progress for the row. The playing track also gets its player
                    // reset, while other rows only lose cache progress, and only when a cache
                    // service is bound. The list redraws only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                        boolean playingSelectedTrack = playingThisPlaylist && playlist.isCurrentIndex(index);
                        if (playingSelectedTrack) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            audioService.resetPlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the row's cached file through the bound service, or by starting the
                // cache service with a DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(index);
                        if (ai != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(ai.getUri());
                            } else {
                                Intent i =
                                        new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null,
                                                getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", ai.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass.
                    retValue = super.onContextItemSelected(item);
                    break;
            }
        } else {
            retValue = super.onContextItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the radio controls into the stub; if inflation yields nothing, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 leaves the inflated layout's own id in place, so lookups by the controls' ids
            // still work.
            stub.setInflatedId(-1);
            View inflated;
            inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title =
                        (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // If the color does not parse, the default color stays.
                    try {
                        title.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default text color.
                    }
                }
            }
        }
        // Buttons are looked up once the controls are inflated and wired to onClick; a missing
        // button is skipped.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // themeId stays -1 until the first create reads the navigation index.
        if (themeId == -1) {
            themeId = ActionBarHelper.getNavigationIndex(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setDisplayOptions(ab, false,
                    themeProvider.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setupNavigation(this, ab, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoPending = false;
        // Restores the dialog and UI state saved by onSaveInstanceState; a pending fetch or an
        // open info dialog marks track info as pending.
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingInfoItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                    savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title is reapplied at once, so the saved text shows.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRunning =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        needsSelectionRestore = false;
        // When the playlist manager is idle, the activity sets up its own playlist; otherwise it
        // waits for the manager's broadcast.
        if (!Radio84103_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio84103_track_types,
                    R.array.Radio84103_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Normally a saved playlist up to 24 hours old (86,400,000 ms) is accepted; while
                // track info is shown or pending, the age limit passed is 0.
                long maxAge = 0;
                if (!showingTrackInfo && !trackInfoPending) {
                    maxAge = 1000 * 60 * 60 * 24;
                }
                loadPlaylist(maxAge);
            } else {
                // A playlist that does not need expanding is built straight from the resource
                // arrays, in the mode getPlaylistMode returns, with repeat off.
                playlist =
                        new PlaylistBuilder(this).setPath(DEFAULT_PLAYLIST_BASENAME)
                                .setTracks(this,
                                        R.array.Radio84103_track_files,
                                        R.array.Radio84103_track_titles,
                                        R.array.Radio84103_track_descriptions,
                                        R.array.Radio84103_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName()).build();
                updateListView(listView);
            }
        } else {
            // On a fresh start while the manager is busy, expandability is computed so that the
            // refresh action shows; after recreation the saved values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio84103_track_types,
                        R.array.Radio84103_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already in progress shows the spinner, deferred until the menu exists
            // if needed.
            if (Radio84103_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.onCreate(this);
        ServiceHelper.init(this);
        // Keeps the display rotation at creation time in rotation.
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        if (d != null) {
            rotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo mi) {
        super.onCreateContextMenu(menu, v, mi);
        // The cast assumes an adapter menu info, which holds for the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mi;
        // Items carry the list row as their id, not the playlist index; onContextItemSelected adds
        // the offset again.
        int index = info.position + positionOffset;
        if (playlist != null) {
            // An invalid index gets no items; a null item still gets the tone and share entries
            // under a generic header.
            if (playlist.isValidIndex(index)) {
                AudioItem ai = playlist.getItem(index);
                if (ai != null) {
                    menu.setHeaderTitle(ai.getTitle());
                    menu.add(MENU_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    // The ringtone entry needs telephony as well as its flag.
                    if (isPhoneCapable()) {
                        menu.add(MENU_SET_RINGTONE, info.position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationEnabled) {
                    menu.add(MENU_SET_NOTIFICATION_TONE, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(MENU_SET_ALARM_TONE, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(MENU_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Case 0 comes from DialogFactory; the info dialog keeps its view in trackInfoView for
        // onPrepareDialog; the progress dialog is indeterminate and reports cancelling to its
        // listener.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView =
                        LayoutInflater.from(this).inflate(
                                R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio84103DialogClickListener(this))
                        .setOnCancelListener(
                                new Radio84103DialogCancelListener(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                pDialog.setOnCancelListener(new Radio84103TaskCancelListener(this));
                dialog = pDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With the share menu on, the share item's provider gets a history file and a fresh share
        // intent; otherwise the item is removed.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh action exists only when needRefreshAction is set; a spinner requested
        // earlier is shown now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressRunning) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        AudioService s = audioService;
        // Cancels a running info loader, forgets the pending item and the service, then releases
        // the album art drawables.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices after the offset are ignored.
        int selectedPosition = position + positionOffset;
        if (selectedPosition >= 0) {
            playTrack(selectedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Refresh first saves the scroll and the current index, then asks the manager to
                // expand the arrays again.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent i = createShareIntent();
                startActivity(i);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Jumps only when the service plays this playlist and has a current index; the row
                // is the index minus the offset.
                if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                // Nothing to do.
                break;
        }
        // Items not handled here go to ActionBarHelper, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // Saves the scroll position and playlist index each time the activity leaves the
        // foreground.
        savePreferences();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Fills the info view from the trackInfo fields each time the dialog shows, but only
            // while showingTrackInfo is set.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleView != null) {
                        // An empty or null title shows the no-title text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading =
                            trackInfoView.findViewById(R.id.artist_heading);
                    View artistLinearLayout =
                            trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Only display the heading, line and text of a field that has metadata.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLinearLayout != null) {
                            artistLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLinearLayout != null) {
                            artistLinearLayout.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    // Album, year, the next field and the description follow the same show-or-hide
                    // rule as the artist.
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLinearLayout =
                            trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLinearLayout != null) {
                            albumLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLinearLayout != null) {
                            albumLinearLayout.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLinearLayout =
                            trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLinearLayout != null) {
                            yearLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLinearLayout != null) {
                            yearLinearLayout.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading =
                            trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLinearLayout =
                            trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView =
                            (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLinearLayout != null) {
                            shoutcastLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLinearLayout != null) {
                            shoutcastLinearLayout.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading =
                            trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLinearLayout =
                            trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView =
                            (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLinearLayout != null) {
                            descriptionLinearLayout.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            ScrollView scroller =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The scroll runnable is posted to the scroller, so it runs after
                                // this method returns and the new text is in place.
                                scroller.post(new Radio84103ScrollRunnable(this,
                                        scroller));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLinearLayout != null) {
                            descriptionLinearLayout.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Picks a loader by item kind: live streams are queried remotely by URI, assets are
            // opened as file descriptors, and other items load from their URI; each loader is
            // stored in infoTask so it can be cancelled.
            AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    pendingInfoItem = item;
                    Radio84103MetadataCallback callback =
                            new Radio84103MetadataCallback(this, item);
                    RemoteInfoTask remoteInfoLoader = new RemoteInfoTask(callback);
                    infoTask = remoteInfoLoader;
                    remoteInfoLoader.execute(item.getUri());
                } else {
                    pendingInfoItem = item;
                    Radio84103TrackInfoCallback callback =
                            new Radio84103TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask loader = new MetadataLoadTask(callback);
                        infoTask = loader;
                        try {
                            String filename = item.getUri();
                            // Asset paths get the playlist folder as prefix when one is set; for
                            // example, folder radio and URI a.mp3 give radio/a.mp3.
                            String fileListString = playlist != null ? playlist.getFolder() : null;
                            if (fileListString != null && !"".equals(fileListString)) {
                                filename = fileListString + '/' + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            loader.execute(new AssetFileDescriptor[] {afd});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // runnable that reports on the item is posted to run after this
                            // method.
                            e.printStackTrace();
                            infoTask = null;
                            pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio84103TrackInfoRunnable(this,
                                        item));
                            }
                        }
                    } else {
                        LocalInfoTask loader = new LocalInfoTask(callback);
                        infoTask = loader;
                        loader.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, the failure runnable is posted instead of loading.
                if (handler != null) {
                    handler.post(new Radio84103UnableToGetInfoRunnable(this));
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
        // Only expandable playlists resync: an EXPANDED status expands again, a SAVED one reloads
        // the file with a 24-hour maximum age, and other statuses do nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status =
                    Radio84103_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Kept until onResume, which applies it to the list and clears it.
        listState = inState.getParcelable("listState");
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        // The list's scroll state goes under listState; the other keys here are the ones onCreate
        // reads back.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog is showing; otherwise no value is
        // stored and onCreate reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // progressRunning is saved, so a spinner requested before the menu existed survives
        // recreation.
        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ActionBarHelper.selectNavigationItem(getSupportActionBar(),
                themeId);
        // The playback mode is read again on each start.
        sourceType = PodcastPreferences.getPlaybackMode(this);
        // Binding starts only when the service is neither bound nor being bound.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent i =
                    new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this,
                        AudioService.class);
                i.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
                bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every start while it is unbound.
        if (!cacheBound) {
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is built and registered only while its field is null; onStop unregisters
        // and nulls it, so each start gives one registration.
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio84103$AudioCacheServiceReceiver();
            // This receiver gets its activity through the field rather than a constructor, and the
            // field must be set before registering.
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }
        if (audioServiceReceiver == null) {
            IntentFilter audioIntentFilter =
                    new IntentFilter("com.mivorio.dev331365.app427688.broadcast.STATE_CHANGED");
            audioIntentFilter
                    .addAction("com.mivorio.dev331365.app427688.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter
                    .addAction("com.mivorio.dev331365.app427688.broadcast.POSITION_CHANGED");
            audioIntentFilter
                    .addAction("com.mivorio.dev331365.app427688.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev331365.app427688.broadcast.ERROR");
            audioIntentFilter
                    .addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio84103$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter(
                    "com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio84103$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }
        // The manager's load, not-loaded, save, expand and error broadcasts arrive through this
        // receiver.
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter =
                    new IntentFilter(
                            "com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter
                    .addAction("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter
                    .addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio84103$PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Brings the title, clock and buttons up to date with the service; it does nothing while
        // no service is bound yet.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds and unregisters what onStart set up, so the next onStart binds and registers
        // again.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // An expandable playlist is saved on stop, unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio84103_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }
        // Unbinds also while a bind is only in progress, since bindService was already called.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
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
        // The views are dropped so they are looked up again later; setTrackTitle and resetProgress
        // find them on demand.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /*
     * Get the "nowplaying" string for sharing.
     */
    private String describeNowPlaying(AudioItem item) {
        // Builds "title (artist, year, album)" from the parts present, adds the URI when the item
        // allows sharing it, and uses the URI alone when the title is empty. For example, title
        // Song with only album Hits gives Song (Hits). The result always passes through the
        // listening-to string, with an empty argument for a null item.
        String retValue = "";
        if (item != null) {
            retValue = item.getTitle();
            if (retValue != null && retValue.length() > 0) {
                String artist = item.getArtist();
                String year = item.getYear();
                String album = item.getAlbum();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                if (hasArtist || hasYear || hasAlbum) {
                    retValue += " (";
                    if (hasArtist) {
                        retValue += artist;
                        if (hasYear) {
                            retValue += ", " + year;
                        }
                        if (hasAlbum) {
                            retValue += ", " + album;
                        }
                    } else {
                        if (hasYear) {
                            retValue += year;
                            if (hasAlbum) {
                                retValue += ", " + album;
                            }
                        } else {
                            if (hasAlbum) {
                                retValue += album;
                            }
                        }
                    }
                    retValue += ")";
                }
                if (item.shouldShareUri()) {
                    if (retValue.length() > 0) {
                        retValue += " ";
                    }
                    retValue += item.getUri();
                }
            } else {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0) {
                    retValue = item.getUri();
                } else {
                    retValue = "";
                }
            }
        }
        retValue = getString(R.string.listening_to, retValue);
        return retValue;
    }

    private void setAsRingtone(int position, int type) {
        // Needs mounted external storage; without it, a toast names the tone type.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    // Live streams cannot become tones, and a ringtone also needs a phone; in both
                    // cases only a toast is shown.
                    if (audioItem.getType().isLiveStream()) {
                        String typeName = getTypeLabel(type);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        typeName), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // SetRingtoneService gets the item, its folder and the RingtoneManager
                            // type, and its result returns as a broadcast to the ringtone
                            // receiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            intent.putExtra(
                                    "com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getTypeLabel(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, typeName),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Ask the playlist manager to load the saved playlist.
    private void loadPlaylist(long maxAgeMillis) {
        // The manager replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
        // receiver expand the arrays instead.
        Intent i = new Intent("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.action.LOAD", null, this,
                Radio84103_PlaylistManager.class);
        i.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_NAME);
        i.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    // Update the list view.
    void updateListView(ListView l) {
        if (l != null) {
            // The adapter is created once; later calls only swap in the current playlist.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio84103);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The scroll is restored from the row and offset that savePreferences stored,
            // defaulting to the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
                int listTop = prefs.getInt(PREF_LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsSelectionRestore) {
                if (playlist != null) {
                    if (audioService != null) {
                        boolean playingThisPlaylist =
                                playlist.matches(audioService.getPlaylist());
                        // Starts track 0 when the service is idle, or when it is stopped on
                        // another playlist. The flag is cleared only once the service is bound.
                        if (audioService.isIdle()
                                || (audioService.isStopped() && !playingThisPlaylist)) {
                            playTrack(0);
                        }
                        needsSelectionRestore = false;
                    }
                }
            }
        }
    }

    /**
     * Sets the mode on this playlist and on the service's playlist, whichever exist, persists the
     * mode name with a synchronous commit, and toasts only a non-empty message, so menu callers
     * pass null to stay silent.
     */
    private void applyPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Works like applyPlaylistMode, except that the service takes the mode through setRepeatMode
     * rather than through its playlist.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Show a message, reusing a single toast.
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Reusing one toast replaces its text, so quick taps do not queue several messages.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // Pause shows only while playing this playlist; once both buttons are found, exactly one
        // of play and pause is visible.
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isCached(String uri) {
        // True only with a bound cache service, a non-empty URI, and a file at the path the
        // service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    void applyPlaylistToService(Playlist playlist) {
        // Does nothing without a service or without a playlist.
        if (audioService != null) {
            if (playlist != null) {
                Playlist emp = audioService.getPlaylist();
                if (emp != null) {
                    // When the service holds another object for a matching playlist, its current
                    // track is carried over; a service playlist that does not match ends the
                    // method with the service untouched.
                    if (!emp.equals(this.playlist)) {
                        if (emp.matches(playlist)) {
                            int index = emp.getCurrentIndex();
                            // The service's own index is trusted only if its item equals the
                            // service's current item; otherwise the item is looked up in the new
                            // playlist by equality, then by URI, giving -1 if absent. Example:
                            // service index 3 holding the current item gives index 3.
                            if (index == -1
                                    || !AudioItem.areEqual(emp
                                                    .getItem(index),
                                                    audioService
                                                            .getCurrentItem())) {
                                index = -1;
                                AudioItem item =
                                        audioService.getCurrentItem();
                                if (item != null) {
                                    index = playlist.indexOf(item);
                                    if (index == -1) {
                                        index =
                                                playlist
                                                        .indexOfUri(item
                                                                .getUri());
                                    }
                                }
                            }
                            // An index outside the playlist, including -1, leaves the current
                            // index as it is.
                            if (playlist.isValidIndex(index)) {
                                playlist.setCurrentIndex(index);
                            }
                        } else {
                            return;
                        }
                    }
                    // Copies the service's player state onto the playlist before handing the
                    // playlist over.
                    playlist.setPlayerState(audioService.getState());
                }
                // A service with no playlist simply takes this one.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
            }
        }
    }

    void setCurrentTime(String time) {
        // The view is found on demand, so calls made before the controls exist are dropped.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    void setTrackTitle(String title) {
        // statusText is stored first, so the title survives while no title view exists.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void stopProgressTimer() {
        // Stops the poller only once the time view has been found, and then makes the time
        // visible.
        if (positionPoller != null && currentTimeView != null) {
            positionPoller.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTimer() {
        if (positionPoller != null) {
            positionPoller.start();
        }
    }

    void resetProgress() {
        // Puts the seek bar and clock back to zero, finding the seek bar first if needed.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio84103_PlaylistManager.class);
        // The new playlist carries the path, modes and owner, and reaches the manager through the
        // static current playlist before the intent starts; the extras name the arrays' resource
        // ids.
        Playlist pl =
                new PlaylistBuilder(this)
                        .setPath(DEFAULT_PLAYLIST_BASENAME)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
        if (pl != null) {
            Radio84103_PlaylistManager
                    .setCurrentPlaylist(pl);
            i.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio84103_track_files);
            i.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio84103_track_titles);
            i.putExtra(
                    "com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio84103_track_descriptions);
            i.putExtra(
                    "com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio84103_track_types);
            i.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME",
                    SAVED_PLAYLIST_NAME);
            // Asks the manager to save under SAVED_PLAYLIST_NAME once the expansion is done.
            i.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(i);
            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showRefreshProgress();
        } else {
            // If no playlist could be built, a toast shows and the list is refreshed with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // Prefers this playlist's mode, then the service's mode, then SEQUENTIAL.
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    private String getTypeLabel(int type) {
        String shareName = null;

        // Only the ringtone, notification and alarm types have labels; any other value throws.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                shareName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                shareName =
                        getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                shareName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "
                        + type);
        }
        return shareName;
    }

    private void savePreferences() {
        // Example: first visible row 5 scrolled 12 pixels up stores index 5 and top -12, which
        // setSelectionFromTop restores later.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(PREF_LIST_INDEX, listIndex);
                editor.putInt(PREF_LIST_TOP, listTop);
                // The player state and index are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(PEF_PLAYLIST, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // False without a service or without a playlist; otherwise Playlist.matches against the
        // service's playlist decides.
        boolean retValue = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist ap = audioService.getPlaylist();
                retValue = playlist.matches(ap);
            }
        }
        return retValue;
    }

    private boolean isPhoneCapable() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as capable; only PHONE_TYPE_NONE rules a phone out.
        return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        String message = "";
        // When the service has a track, its now-playing text is used, skipping the no-track
        // placeholder, and the URI is appended if the item allows it. Otherwise the playlist's
        // current item is described. An empty message falls back to the app title.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeNowPlaying(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, message);
        return i;
    }

    // Shows the progress indicator in the refresh action, or defers it until the action exists.
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRunning = false;
        } else {
            // progressRunning set to true means the spinner is still owed to the menu.
            progressRunning = true;
        }
    }

    final void hideRefreshProgress() {
        // Also cancels a spinner that was still deferred.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressRunning = false;
    }

    final void updatePlaybackUi() {
        // Acts only while the service plays this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The service's title is taken only when the title view has been dropped, as after
                // onStop or playTrack.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                // A position of -1 from the service means there is no position, and the clock
                // shows 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                // The updater is scheduled one second ahead only while playing and once the time
                // view exists.
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // The playlist is published to the manager before the SAVE intent starts it.
        Intent i = new Intent("com.mivorio.dev331365.app427688.Radio84103.PlaylistManager.action.SAVE", null, this,
                Radio84103_PlaylistManager.class);
        i.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_NAME);
        Radio84103_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter must already be set, because the item is read from it at the same index.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                // The service takes the playlist and starts at the index, with resume-on-start
                // turned off first.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setResumeOnStart(false);
                Intent startIntent =
                        new Intent(audioService.getPlayAction(), null, this,
                                audioService.getClass());
                startIntent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", index);
                startService(startIntent);
                // Dropping the title view lets updatePlaybackUi fetch the service's title.
                trackTitleView = null;
                // If the service is not yet bound, the same intent is used to bind it; otherwise
                // the UI updates right away.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }
}
