/*
 * A list screen for one radio playlist that is built from resource arrays. It has play, pause,
 * stop, previous and next controls, a context menu on each row, and a track-info dialog. Playback
 * goes through a bound AudioService: the screen hands it the playlist and sends it explicit
 * intents for each action. The service answers with broadcasts, which receiver classes turn into
 * calls on package-visible members such as setTrackTitle, updateNowPlaying and
 * updatePlayPauseButtons. When the playlist is expandable, loading, expanding and saving go
 * through Radio84092_PlaylistManager, which takes the playlist through a static field and
 * announces results by broadcast. Services and receivers are bound and registered in onStart and
 * released in onStop.
 */
package com.mivorio.dev331365.app427688;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

/**
 * Displays radio station playlist.
 */
public class Radio84092 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
    /**
     * -1 means the navigation index has not been read yet; onCreate fills it only in that case.
     */
    int themeId = -1;
    private Radio84092$AudioServiceReceiver audioServiceReceiver;
    private Radio84092$AudioCacheServiceReceiver cacheReceiver;
    private Radio84092$SetRingtoneReceiver ringtoneReceiver;
    private Radio84092$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Reread from the podcast preferences on every onStart.
     */
    private PlayerMode playbackSourceType = PlayerMode.STREAM;
    private Toast statusToast = null;
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * onStart binds the audio service only when neither this flag nor serviceBinding is set.
     * onStop unbinds when either one is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Both connection objects hold this activity so they can hand it the bound service.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
    /**
     * The playlist shown in the list; PlaylistManagerReceiver replaces it when a load or expansion
     * finishes.
     */
    Playlist playlist;
    /**
     * Posted by updateNowPlaying one second ahead while the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdater2(this);  // used to update elapsed time
    /**
     * Started when the player pauses and stopped on Preparing, Stopped and Playing.
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable(this));
    /**
     * May be null: onStop clears it and the Stopped broadcast looks it up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * The last text given to setTrackTitle. It is saved in the instance state and compared with
     * the "no track" message by the audio receiver.
     */
    String statusText;
    /**
     * Chooses how the playlist is obtained: through the playlist manager when true, or built
     * directly from the resource arrays when false.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next refreshList with a bound service may start track 0. onCreate clears it
     * and refreshList clears it after the check.
     */
    boolean refreshPending;
    /**
     * Rotation value of display (portrait vs landscape).
     */
    private int displayRotation = -1;
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    boolean refreshPending2 = false;
    /**
     * Saved list view state.
     */
    private Parcelable savedListState;
    /**
     * Cached title view. onStop and playTrack set it to null, which also makes updateNowPlaying
     * write the title again.
     */
    private TextView trackTitleView;
    private ImageView frostingImage;
    private ImageButton playButton, pauseButton, stopButton;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean resumed;
    /**
     * Used to post to the UI thread. 
     */
    private final Handler uiHandler = new Handler();
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress made before the refresh menu item existed;
     * onCreateOptionsMenu applies it once the item is created.
     */
    private boolean progressWhenActionReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * Added to a list position to get a playlist index, in the context menu and in list clicks.
     */
    private int listPositionOffset;
    // dialog data
    boolean showingTrackInfo = false;
    private View trackInfoView;
    /**
     * The cache-refresh task. A new one cancels the old one, and onStop cancels it.
     */
    private RefreshCacheTask2 trackInfoTask;
    /**
     * These values fill the track-info dialog and are saved in onSaveInstanceState, so the dialog
     * can be refilled after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * AudioItem we are getting info for.
     */
    AudioItem gettingTrackItem;
    /**
     * Task for getting track metadata.
     */
    TaskCallback trackInfoLoader;

    /**
     * Redraws the rows' cache marks and runs the cache task again, which brings the cache
     * index in line with the files and the player.
     */
    void refreshCacheState() {
        // Cancelling the running task first keeps only the newest refresh going.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
        }
        trackInfoTask = new RefreshCacheTask2();
        // The task needs this activity, set through its radio field, before it is executed.
        trackInfoTask.radio = this;
        trackInfoTask.execute();
        // The rows are redrawn at once with the current state, without waiting for the task to
        // finish.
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
        // The ad manager sees the back press before the default handling finishes the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // play/resume button
                if (audioService != null) {
                    // The service is given this playlist before the play intent, so the
                    // TRACK_INDEX extra refers to this list. The index is 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    // The intent names the service's own class, so it goes to the same service
                    // that is bound.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", trackIndex);
                    // Player type 3 matches the value sent when binding in onStart.
                    intent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                // pause button
                if (audioService != null) {
                    // Pause and stop do nothing while no service is bound.
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                // stop button
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // While the service plays this playlist, it moves to the previous track itself.
                // Otherwise only the playlist's current index moves and the rows redraw; nothing
                // starts playing.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    // The same fallback as previous, marked as a manual advance for the playlist.
                    playlist.next(TrackAdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, and SEQUENTIAL switches
                // to SHUFFLE.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // current mode reads as OFF, so the first tap picks ONE_TRACK and still updates
                // the service and the preferences.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the list position, because onCreateContextMenu uses info.position as
        // the id; -1 goes to the default handling.
        int index = item.getItemId();
        if (index != -1) {
            // add index offset, if we're showing EXTRA_TRACK
            index += listPositionOffset;
            // Groups 1, 2, 3, 4 and 6 are the ones onCreateContextMenu adds. Each action checks
            // its enable flag again, so a disabled feature does nothing even when selected.
            switch (item.getGroupId()) {
                case 1:
                    // set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // set as notification sound
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // set as alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                String listeningTo = describeItem(item2);
                                // If the description is empty, the share text falls back to
                                // "listening to" with the app title.
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            item2.getType().isLiveStream();
                            // onPrepareDialog reads gettingTrackItem for dialog 3 to start the
                            // metadata load, so it must be set before showDialog.
                            gettingTrackItem = item2;
                            showDialog(3);  // get track info dialog
                        }
                    }
                    break;
                case 11:
                    // download and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        // Only cacheable items that are not live streams can be downloaded. A
                        // bound cache service is called directly; otherwise the service is started
                        // with a DOWNLOAD intent carrying the URI.
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item2.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    // download
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isCacheable() && !item2.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Differs from download-and-play only by passing false where that
                                // case passes true, both to download and as AUTOPLAY.
                                audioCacheService.download(item2.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case 14:
                    // play
                    playTrack(index);
                    break;
                case 15:
                    // play (off of split play/delete option)
                    playTrack(index);
                    break;
                case 16:
                    // pause
                    if (audioService != null && playlist != null) {
                        int trackIndex = index;
                        // Pausing only acts when the row is the current track of the playlist the
                        // service holds. The service's playlist is updated and resume-on-start is
                        // turned off before the pause intent is sent.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // stop
                    if (audioService != null && playlist != null) {
                        int trackIndex = index;
                        // Same condition and preparation as pause, but sends the stop action.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // remove from playlist
                    if (audioService != null && playlist != null) {
                        boolean playlistChanged = false;
                        int trackIndex = index;
                        // For the track that is playing, the player is reset and the cache
                        // progress set to 0. For any other track, only the progress is zeroed, and
                        // only when the cache service is bound. The rows redraw only if something
                        // changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            // removing playing item
                            audioService.updatePlaylist();
                            audioService.setResumeOnStart(false);
                            audioService.resetPlayer();
                            playlistChanged = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                                playlistChanged = true;
                            }
                        }
                        if (playlistChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // delete
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                // A bound cache service deletes directly; otherwise a DELETE
                                // intent with the item's URI starts it.
                                audioCacheService.deleteItem(item2.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev331365.app427688.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev331365.app427688.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the default handling; every handled group returns true.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the stub and buttons can be found.
        setContentView(R.layout.audio_list);
        // set up playback controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout, which
            // the lookups below depend on.
            stub.setInflatedId(-1);
            View base = stub.inflate();
            if (base == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView titleView = (TextView)base.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException on a bad color string; the
                        // title then keeps its layout color.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }
        // Each control gets this activity as listener; onClick tells them apart by view id.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        //
        // get actionbar theme
        //
        if (themeId == -1) {
            // The theme index is read once; a later onCreate on the same instance keeps it.
            themeId = ActionBarHelper.getNavigationIndex((Context)this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setDisplayOptions(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setupNavigation(this, ab, themeId);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color with alpha 0x7f (127 of 255), a half-transparent dark grey over the
            // background.
            frosting.setBackgroundColor(0x7f333333);
        }
        // saved states
        boolean showTrackInfo = false;
        // Restores the track-info state. A non-null item being fetched marks the info dialog as in
        // progress.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        refreshPending = false;
        // When the manager is not busy, an expandable playlist is loaded from its saved JSON. It
        // is accepted if up to 24 * 60 * 60 * 1000 = 86,400,000 ms old, or with a limit of 0 when
        // the info dialog is being restored. A plain playlist is built from the resource arrays
        // right away.
        if (!Radio84092_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio84092_track_types, R.array.Radio84092_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || showTrackInfo ? 0 : 24 * 60 * 60 * 1000);
            }
            else {
                playlist = new PlaylistBuilder(this)
                .setPath("Radio84092/radio_playlist_427688_331365_84092")
                .setTracks(this, R.array.Radio84092_track_files, R.array.Radio84092_track_titles, R.array.Radio84092_track_descriptions, R.array.Radio84092_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
                refreshList(listView);
            }
        }
        else {
            // When the manager is busy, the playlist arrives later by broadcast. The flags are
            // only computed on a fresh start, since a restored bundle already holds them.
            if (savedInstanceState == null) {
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Radio84092_track_types, R.array.Radio84092_track_files);
            }
            // An expansion in progress shows the spinner, or queues it until the menu exists.
            if (Radio84092_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys then change the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.onCreate(this);
        ServiceHelper.init(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Records the display's rotation at creation.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Example: with an offset of 0, position 2 shows playlist item 2. The menu items still use
        // the position as id, and onContextItemSelected adds the offset again.
        int trackIndex = info.position + listPositionOffset;
        boolean gotTitle = false;
        if (playlist != null) {
            // An invalid index leaves the menu empty, without even a header.
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    gotTitle = true;
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                if (!gotTitle) {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry needs a device with telephony, as reported by isPhoneIdle.
                if (ringtoneEnabled && isPhoneIdle()) {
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
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 0 is the about dialog, 2 the track-info dialog, 3 the progress dialog while
        // metadata loads.
        Dialog dialog = null;
        switch (id) {
            case 0:
                // about dialog
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                // track info dialog
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The inflated view is kept because onPrepareDialog and onSaveInstanceState look
                // up its children.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener2(this))
                        .setOnCancelListener(new LoadingCancelListener2(this))
                        .create();
                break;
            case 3:
                // getting track info dialog
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTrackLoadListener2, given
                // this activity.
                progressDialog.setOnCancelListener(new CancelTrackLoadListener2(this));
                dialog = progressDialog;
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
        // The share action provider is used only when shareProviderEnabled is set; otherwise the
        // share item is removed from the menu.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The default menu is added after the radio menu, in the same Menu.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            // The item is kept so showRefreshProgress can swap in the progress view; a request
            // queued earlier is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenActionReady) {
                showRefreshProgress();
            }
        }
        else {
            // With no refresh action, showRefreshProgress only records requests.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        // A running metadata task is cancelled with interruption, and the references to the item,
        // service and frosting drawables are dropped.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative playlist index is ignored; the default handling still runs.
        int trackIndex = position + listPositionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            // Stop counts as handled even without a bound service.
            case R.id.stop:
                // stop is always handled
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
            break;
            case R.id.refresh:
                // The scroll position is saved before the list is rebuilt by the expansion.
                savePreferences();
                expandPlaylist();
                handled = true;
            break;
            case R.id.share:
                handled = true;
            startActivity(createShareIntent());
            break;
            // The shuffle items leave handled false, so the menu helper and the default handling
            // still see them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // isPlayingThisPlaylist also ensures playlist is not null. An index of -1 means no
                // current track, and the index is used directly as the list position.
                if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentIndex());
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                break;
        }
        //
        //  if menu handled tell OS, or let OS handle selection
        //
        return (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The scroll position and player state are saved on every pause, so refreshList can
        // restore them.
        savePreferences();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // track info dialog
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        // An empty or missing title shows the "no title" text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        }
                        else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, stream info and description each follow the same rule:
                    // heading, divider and text are shown when the value is non-empty and set to
                    // GONE otherwise.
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
                    }
                    else {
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
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                    }
                    else {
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
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                    }
                    else {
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
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    }
                    else {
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
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The scroll is posted, so it runs on the UI thread after the current
                            // layout pass, with ScrollToOffsetRunnable2 given this activity and
                            // the scroll view.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToOffsetRunnable2(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                // getting track info dialog
                AudioItem item = gettingTrackItem;
                if (item != null) {
                    // Live streams read their metadata remotely from the URI.
                    if (item.getType().isLiveStream()) {
                        // streaming audio
                        gettingTrackItem = item;
                        MetadataCallback callback = new MetadataCallback(this, item);
                        trackInfoLoader = new RemoteInfoTask(callback);
                        ((RemoteInfoTask) trackInfoLoader).execute(new String[] {
                        item.getUri()
                        });
                    }
                    else {
                        // local audio
                        gettingTrackItem = item;
                        DetailsCallback callback = new DetailsCallback(this, item);
                        // try to read metadata
                        if (item.isAsset()) {
                            trackInfoLoader = new MetadataLoadTask(callback);
                            try {
                                // build filename
                                String name = item.getUri();
                                // Example: folder "audio" and URI "song.mp3" open
                                // "audio/song.mp3"; with no folder or an empty one, the URI is
                                // used as is.
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    name = folder + "/" + name;
                                }
                                ((MetadataLoadTask)trackInfoLoader).execute(new AssetFileDescriptor[] {getAssets().openFd(name)});
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, the loader and the item are
                                // cleared and PlayNowRunnable is posted to the UI thread with the
                                // item.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                gettingTrackItem = null;
                                if (uiHandler != null) {
                                    // post track update to UI/main thread
                                    uiHandler.post(new PlayNowRunnable(this, item));
                                }
                            }
                        }
                        else {
                            trackInfoLoader = new LocalInfoTask(callback);
                            ((LocalInfoTask) trackInfoLoader).execute(new String[] {
                            item.getUri()
                            });
                        }
                    }
                }
                else if (uiHandler != null) {
                    // With no item to describe, an error runnable is posted instead of starting a
                    // load.
                    uiHandler.post(new RadioTrackErrorRunnable2(this));
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. An EXPANDED status expands again,
        // SAVED reloads with the 24-hour limit, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Radio84092_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is kept until onResume, which applies it to the list view.
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            // Cleared so the saved state is applied once.
            savedListState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // The key is written only when an item is being fetched; onCreate then reads null.
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only taken while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), themeId);
        playbackSourceType = PodcastPreferences.getPlaybackMode(this);
        // BIND_AUTO_CREATE creates the audio service if needed; serviceBinding stops a second bind
        // before the connection reports back.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev331365.app427688.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev331365.app427688.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache bind here pairs with onStop, which unbinds only while resumed is set and then
        // clears it.
        if (!resumed) {
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered once per start; onStop unregisters it and sets
        // it to null, so the next start registers it again.
        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(AudioCacheService.BROADCAST_LOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DOWNLOADED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_DELETED);
            cacheFilter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio84092$AudioCacheServiceReceiver();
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
            audioServiceReceiver = new Radio84092$AudioServiceReceiver(this);
            // register receiver
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev331365.app427688.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio84092$SetRingtoneReceiver(this);
            // register receiver
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio84092$PlaylistManagerReceiver(this);
            // register receiver
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // With no service bound yet, this does nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Receivers are unregistered and services unbound here, so no broadcast reaches the screen
        // while it is stopped.
        if (resumed) {
            unbindService(cacheServiceConnection);
            resumed = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio84092_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceBound || serviceBinding) {
            // unbind service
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
        // The cached views are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // nothing to do when leaving
    }

    /**
     * Returns formatted info on AudioItem.
     * @param item  AudioItem, may be null
     */
    private String describeItem(AudioItem item) {
        // A null item still gives the "listening to" text, with an empty title.
        if (item == null) {
            return getString(R.string.listening_to, "");
        }
        else {
            String title = item.getTitle();
            // Without a title, the URI (or "") is used and no album, artist or year is added.
            if (title == null || title.length() <= 0) {
                // title not set, so use file/url as title
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    title = item.getUri();
                }
                else {
                    title = "";
                }
            }
            else {
                String album, artist, year;
                album = item.getAlbum();
                artist = item.getArtist();
                year = item.getYear();
                boolean gotAlbum, gotArtist, gotYear, gotSome;
                gotAlbum = (album != null && album.length() > 0);
                gotArtist = (artist != null && artist.length() > 0);
                gotYear = (year != null && year.length() > 0);
                gotSome = (gotAlbum || gotArtist || gotYear);
                // Only the parts present are added, comma separated. Example: title "Song", no
                // album, artist "Band", year "1999" gives "Song (Band, 1999)".
                if (gotSome) {
                    StringBuilder sb;
                    sb = new StringBuilder(title);
                    sb.append(" (");
                    if (gotAlbum) {
                        sb.append(album);
                        if (gotArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                        if (gotYear) {
                            sb.append(", ");
                            sb.append(year);
                        }
                    }
                    else {
                        if (gotArtist) {
                            sb.append(artist);
                            if (gotYear) {
                                sb.append(", ");
                                sb.append(year);
                            }
                        }
                        else if (gotYear) {
                            sb.append(year);
                        }
                    }
                    sb.append(")");
                    title = sb.toString();
                }
                // Items marked to share their URI get it appended after a space.
                if (item.shouldShareUri()) {
                    // show shoutcast 
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.getUri();
                }
            }
            return getString(R.string.listening_to, title);
        }
    }

    /**
     * Returns true unless the device has no telephony.
     */
    private boolean isPhoneIdle() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager also counts as a phone.
        if (manager != null) {
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
        }
        return true;
    }

    private Intent createShareIntent() {
        // get track description
        String listeningTo = "";
        // When the service has a current track, its text is used, even if it plays another
        // playlist. Empty text and the "no track" message are skipped, and a shareable URI is
        // appended.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                listeningTo = nowPlaying;
                listeningTo = getString(R.string.listening_to, listeningTo);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo = listeningTo + " ";
                }
                listeningTo = listeningTo + item.getUri();
            }
        }
        else if (playlist != null) {
            // Otherwise the screen playlist's current item is described; an index of -1 leaves the
            // text empty.
            if (playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                listeningTo = describeItem(item);
            }
        }
        // Falls back to "listening to" with the app title.
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);   
        return intent;
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio84092_PlaylistManager.class);
        // The builder gets only the path, modes and owner and no tracks. The manager expands it
        // from the resource arrays named in the extras.
        Playlist playlist = new PlaylistBuilder(this)
        .setPath("Radio84092/radio_playlist_427688_331365_84092")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
        if (playlist != null) {
            // The playlist is published through the manager's static field before the service
            // starts, since the intent only carries resource ids. The result arrives as
            // PLAYLIST_EXPANDED or ERROR.
            Radio84092_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84092_track_files);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84092_track_titles);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84092_track_descriptions);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84092_track_types);
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84092_playlist.json");
            intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If the builder yields null, the list is redrawn with the old playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final boolean isPlayingThisPlaylist() {
        // Compares with matches, not equals, so a different object for the same playlist counts.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    final PlaylistMode getPlaylistMode() {
        // Order of preference: the screen's playlist, then the service's mode, then SEQUENTIAL.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Returns true if the given uri has been downloaded to the audio cache.
     */
    boolean isDownloaded(String uri) {
        // The checks stop before getFilePath is called without a service or with a null or empty
        // URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    final void updatePlayPauseButtons(boolean playing) {
        // Example: the service plays another playlist and playing is true; it becomes false, so
        // this screen shows play, not pause.
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        // Exactly one of play and pause is visible once both buttons are found.
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter. Later calls give the existing adapter, taken to
            // be a PlaylistAdapter, the new playlist.
            if (getListAdapter() == null) {
                int layoutId = R.layout.audio_list_row_radio84092;
                setListAdapter(new PlaylistAdapter(this, playlist, layoutId));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll saved by savePreferences; without saved values the list goes to
            // the top (0, 0).
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // if no offset data will scroll to default position
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (refreshPending && playlist != null && audioService != null) {
                boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                // A pending refresh starts track 0 only when the service is idle, or stopped on
                // another playlist.
                if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Hands a new playlist to the audio service, keeping its current track.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist clientPlaylist = audioService.getPlaylist();
            if (clientPlaylist != null) {
                // When the service already holds this screen's playlist, only the player state is
                // copied over.
                if (!clientPlaylist.equals(playlist)) {
                    // A different playlist that does not match the new one is left alone, and the
                    // service is not handed the new one.
                    if (!clientPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // must find current track in new playlist
                    int clientTrackIndex = clientPlaylist.getCurrentIndex();
                    boolean findTrack = true;
                    if (clientTrackIndex != -1) {
                        // client must have browsed away from currently playing track?
                        AudioItem t = clientPlaylist.getItem(clientTrackIndex);
                        if (AudioItem.areEqual(t, audioService.getCurrentItem())) {
                            findTrack = false;
                        }
                    }
                    if (findTrack) {
                        // find currently playing track
                        AudioItem t = audioService.getCurrentItem();
                        if (t != null) {
                            clientTrackIndex = newPlaylist.indexOf(t);
                            if (clientTrackIndex == -1) {
                                // try by uri
                                clientTrackIndex = newPlaylist.indexOfUri(t.getUri());
                            }
                        }
                        else {
                            clientTrackIndex = -1;
                        }
                    }
                    // Example: the old index is 3 but the playing item is at 5 in the new list;
                    // the new list's current index becomes 5. An index of -1 leaves its current
                    // index as it was.
                    if (newPlaylist.isValidIndex(clientTrackIndex)) {
                        newPlaylist.setCurrentIndex(clientTrackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            // With no playlist in the service, the new one is handed over without copying the
            // state.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    private void playTrack(int trackIndex) {
        if (playlist != null) {
            // The track index must be valid for both the playlist and the list adapter, which must
            // already be set.
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            // move to playing track
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // reset check resume flag if starting play of track, since we've obviously got a track to play?
            audioService.setResumeOnStart(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev331365.app427688.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Clearing the cached view makes updateNowPlaying write the title again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                // While not bound, the play intent is also used to bind; updateNowPlaying then
                // waits for a later call.
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // update now playing title if we need to
                updateNowPlaying();
            }
        }
    }

    /**
     * Updates now playing title, elapsed time and play/pause buttons.
     */
    final void updateNowPlaying() {
        // Nothing changes while the service is absent or plays another playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the cached view was cleared, by onStop or
                // playTrack.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                // A position of -1 shows 0:00.
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    setCurrentTime("0:00");
                }
                // keep running if we're still playing
                if (audioService.isPlaying() && currentTimeView != null) {
                    // The runnable is posted one second ahead and only while the service is
                    // playing.
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Sets and displays current time elapsed.
     * @param text
     */
    void setCurrentTime(String text) {
        // The view is looked up once and cached; a layout without it leaves the time unshown.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text is still saved and
        // compared.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private String getTypeLabel(int audioType) {
        String label;
        switch (audioType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
            break;
            default:
                // Only the three RingtoneManager types have labels; setAsRingtone is only called
                // with these.
                throw new IllegalArgumentException("Invalid type: " + audioType);
        }
        return label;
    }

    private void setAsRingtone(int trackIndex, int audioType) {
        String state = Environment.getExternalStorageState();
        // Setting a sound needs mounted external storage; otherwise a toast names the type and
        // nothing else happens.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // good it's mounted
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(audioType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
            if (item != null) {
                // Live streams cannot be set; a ringtone also needs a device with telephony.
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(audioType)), Toast.LENGTH_LONG).show();
                }
                else if (!isPhoneIdle() && audioType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    // SetRingtoneService gets the item, its folder and the type, and reports back
                    // through SetRingtoneReceiver's actions.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev331365.app427688.SetRingtoneService.RINGTONE_TYPE", audioType);
                    startService(intent);
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    
    private void loadPlaylist(long maxAgeMillis) {
        // The age limit is sent in milliseconds. The result comes back as PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.action.LOAD", null, this, Radio84092_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84092_playlist.json");
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev331365.app427688.Radio84092.PlaylistManager.action.SAVE", null, this, Radio84092_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev331365.app427688.PlaylistManager.extra.FILENAME", "Radio84092_playlist.json");
        // The playlist is published through the manager's static field before the SAVE intent,
        // since the intent carries only the file name.
        Radio84092_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void savePreferences() {
        // Saves the first visible row and its top offset, which is negative when the row is partly
        // scrolled off. Example: row 4 at -20 is later restored by setSelectionFromTop(4, -20).
        int listIndex = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        // distance between top of item and top of listview
        int listTop = (item == null ? 0 : item.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // The player state and current track are saved only when there is a playlist.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously before onPause returns.
                editor.commit();
            }
        }
    }

    private void showRefreshProgress() {
        // Without a menu item yet, the request is recorded and onCreateOptionsMenu shows the
        // progress later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenActionReady = false;
        }
        else {
            progressWhenActionReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also cancels a queued request that was not shown yet.
        progressWhenActionReady = false;
    }

    private void setPlaylistMode(PlaylistMode mode, String displayText) {
        // The mode is set on both the screen's playlist and the service's playlist, which can be
        // separate objects.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist clientPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (clientPlaylist != null) {
            clientPlaylist.setPlaylistMode(mode);
        }
        // Stored under PLAYLIST_MODE in a shared preferences file by name, apart from this
        // activity's own preferences.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev331365.app427688.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null, so only button taps show a toast.
        if (displayText != null && displayText.length() > 0) {
            showStatus(displayText);
        }
    }

    /**
     * Sets repeat mode.
     */
    private void setRepeatMode(RepeatMode mode, String displayText) {
        // The service gets the mode through its own setter, then the screen's playlist, then the
        // stored REPEAT_MODE.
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
        if (displayText != null && displayText.length() > 0) {
            showStatus(displayText);
        }
    }

    private void showStatus(String displayText) {
        if (displayText != null && displayText.length() > 0) {
            // Reuses one Toast object, updating its text on each call.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(displayText);
                statusToast.show();
            }
        }
    }

}
