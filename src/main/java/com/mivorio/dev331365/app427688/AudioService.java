/*
 * Plays audio for a radio screen. Start intents are sent by action to the play, pause, stop, skip,
 * rewind and URL handlers, and public setters take the Playlist and the resume flag. playItem
 * loads MediaPlayerWrapper from an asset file, a cached file found through AudioCacheMap, or the
 * raw URI, and prepares it asynchronously; onPrepared then takes focus and starts playback. State
 * changes here go through setPlaybackState, which copies the state into the playlist and
 * broadcasts it with the player type. Completion advances the playlist, errors recreate the
 * player, and a receiver plays cached tracks when autoplay is asked.
 */
package com.mivorio.dev331365.app427688;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist a radio screen hands it, through MediaPlayerWrapper, and reports its state,
 * title and errors by broadcast. Started with the actions of getPlayAction() and its siblings,
 * bound with audio.action.START.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    static final String ACTION_PREFIX = "com.mivorio.dev331365.app427688.audio.action.";
    static final String BROADCAST_PREFIX = "com.mivorio.dev331365.app427688.broadcast.";
    static final String EXTRA_PREFIX = "com.mivorio.dev331365.app427688.extra.";

    /**
     * Starts as Stopped; in this class only setPlaybackState assigns it, so the playlist and
     * listeners stay in step with it.
     */
    PlayerState playbackState = PlayerState.Stopped;
    MediaPlayerWrapper playerControl;
    /**
     * AudioFocusHelper's callback writes this field as well as this class; when it is Focused,
     * requestAudioFocus skips the system request.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocus;
    private Playlist playlist;
    /**
     * Used by the next play call, which sets it back to true, so setResumeOnStart(false) affects
     * exactly one call.
     */
    private boolean resumeOnStart = true;
    private String title = "";
    /**
     * Kept across intents: an intent without PLAYER_TYPE reuses the last value, and every state
     * broadcast carries it.
     */
    private int playerType;
    private CacheDownloadReceiver cacheReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        playerControl = new MediaPlayerWrapper();
        // The wrapper calls back into this service for prepare, completion and error events.
        playerControl.preparedListener = this;
        playerControl.completionListener = this;
        playerControl.errorListener = this;
        audioFocus = new AudioFocusHelper(this);
        // Listens for both downloaded and already-in-cache broadcasts; the receiver acts only when
        // the broadcast carries the autoplay flag.
        IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
        filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        cacheReceiver = new CacheDownloadReceiver(this);
        registerReceiver(cacheReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters before releasing the player, so no cache broadcast can start a track on a
        // released player.
        unregisterReceiver(cacheReceiver);
        playerControl.release();
        audioFocus.abandonFocus();
        onPlaybackReleased();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Read before dispatch so the state broadcasts sent by the handlers carry this
            // intent's player type; the current value is the default.
            playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
            if (getPlayAction().equals(action)) {
                play(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ((ACTION_PREFIX + "URL").equals(action)) {
                playUrl(intent);
            } else if ((ACTION_PREFIX + "PAUSE_IF_PLAYING").equals(action)) {
                pauseIfPlaying();
            } else if ((ACTION_PREFIX + "PLAY_IF_PAUSED").equals(action)) {
                playIfPaused(intent);
            }
        }
        // The system does not recreate this service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    public String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    public String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    public String getSkipAction() {
        return ACTION_PREFIX + "SKIP";
    }

    public String getRewindAction() {
        return ACTION_PREFIX + "REWIND";
    }

    /**
     * Next and previous are aliases of skip and rewind, so they dispatch to the same handlers.
     */
    public String getNextAction() {
        return getSkipAction();
    }

    public String getPreviousAction() {
        return getRewindAction();
    }

    /** The state code a subclass reports while playing. */
    int getPlayingState() {
        return 1;
    }

    /** The state code a subclass reports while paused. */
    int getPausedState() {
        return 2;
    }

    /**
     * Plays the track at TRACK_INDEX (default: the current one). The paused current track
     * resumes where it stopped unless setResumeOnStart(false) was called first.
     */
    void play(Intent intent) {
        // Does nothing until a playlist has been set.
        if (playlist == null)
            return;
        int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", playlist.getCurrentIndex());
        // Example: paused on track 2 with TRACK_INDEX absent or 2 resumes where it stopped;
        // TRACK_INDEX 3 loads track 3 fresh even while paused.
        boolean resume = resumeOnStart && playbackState == PlayerState.Paused && index == playlist.getCurrentIndex();
        // Reset before branching, so a false flag from setResumeOnStart lasts for this call only.
        resumeOnStart = true;
        if (resume) {
            updateNotification();
        } else if (playlist.isValidIndex(index) || playlist.isValidIndex(0)) {
            playlist.setCurrentIndex(playlist.isValidIndex(index) ? index : 0);
            playItem(playlist.getCurrentItem());
        }
    }

    /**
     * Plays the URL in the URL extra, outside the playlist.
     */
    void playUrl(Intent intent) {
        // The URL serves as both uri and title of a STREAM item that is not added to the playlist.
        String url = intent.getStringExtra(EXTRA_PREFIX + "URL");
        if (url != null)
            playItem(new AudioItem(url, url, "", RadioType.STREAM));
    }

    private void playItem(AudioItem item) {
        try {
            // Reset first so the wrapper accepts a new data source after a previous track.
            playerControl.reset();
            if (item.isAsset()) {
                // Assets are looked up under the playlist's folder; for example, folder radio and
                // uri a.mp3 open radio/a.mp3.
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                playerControl.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                // Only FILE items are looked up in the cache; a cached copy is played in place of
                // the remote URL, and otherwise the URI itself is used.
                File cached = item.isCacheable() ? AudioCacheMap.findCachedFile(item.getUri()) : null;
                playerControl.setDataSource(cached != null ? cached.getPath() : item.getUri());
            }
            // Preparation is asynchronous: playback starts only in onPrepared, so the state set
            // here is Preparing, not Playing.
            playerControl.prepareAsync();
            setTitle(item.getTitle());
            setPlaybackState(PlayerState.Preparing);
            sendBroadcast(BROADCAST_PREFIX + "TRACK_CHANGED", null, null);
        } catch (IOException | RuntimeException e) {
            playerControl.recreate();
            onPlayerError(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Plays a track of the playlist that has just been downloaded, when asked to.
     */
    void playDownloaded(String uri) {
        // Plays only when the downloaded URI is in the current playlist; with no playlist or no
        // match, nothing changes.
        int index = playlist == null ? -1 : playlist.indexOfUri(uri);
        if (index != -1) {
            playlist.setCurrentIndex(index);
            playItem(playlist.getCurrentItem());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        updateNotification();
    }

    /**
     * Takes the audio focus and (re)starts the prepared or paused player.
     */
    void updateNotification() {
        // Shared by onPrepared, a resume in play and playIfPaused; the volume is set back to full
        // each time.
        requestAudioFocus();
        playerControl.setVolume(1.0f, 1.0f);
        playerControl.start();
        // Playback starts whether or not the focus request was granted.
        setPlaybackState(PlayerState.Playing);
    }

    void requestAudioFocus() {
        // Skips the system call when focus is already held; a refused request leaves focusState
        // unchanged.
        if (focusState != FocusState.Focused && audioFocus.requestFocus(AudioManager.STREAM_MUSIC))
            focusState = FocusState.Focused;
    }

    /**
     * Shows a status text for the service (the now-playing text).
     */
    void showNotification(String text) {
        // Sends the text as a NOW_PLAYING_TEXT broadcast for listeners to show.
        sendBroadcast(BROADCAST_PREFIX + "NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT", text);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackCompleted();
    }

    /**
     * Moves on as the playlist's modes say when a track ends, or stops at the end.
     */
    protected void onPlaybackCompleted() {
        // next(COMPLETED) lets the playlist decide whether another track follows; false ends
        // playback through stop.
        if (playlist != null && playlist.next(TrackAdvanceReason.COMPLETED))
            playItem(playlist.getCurrentItem());
        else
            stop();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The player is recreated and true is returned, so MediaPlayer does not also call
        // onCompletion; for example, what 1 and extra -5 give the message Playback error 1 (-5).
        playerControl.recreate();
        onPlayerError("Playback error " + what + " (" + extra + ")");
        return true;
    }

    private void onPlayerError(String message) {
        // Stopped is broadcast before the error, so listeners see the state change first.
        setPlaybackState(PlayerState.Stopped);
        sendBroadcast(BROADCAST_PREFIX + "ERROR", "ERROR_MESSAGE", message);
    }

    /**
     * Pauses playback; a user's pause also gives up the audio focus.
     */
    void pause(boolean userRequested) {
        // Acts only while Playing; a pause during Preparing or Paused does nothing.
        if (playbackState == PlayerState.Playing) {
            playerControl.pause();
            setPlaybackState(PlayerState.Paused);
            // The position is read after the state became Paused, so getCurrentPosition returns
            // the real position, not -1.
            sendBroadcast(BROADCAST_PREFIX + "POSITION_CHANGED", "SEEK_POSITION", getCurrentPosition());
            // A focus loss passes false and keeps the focusState that AudioFocusHelper just set;
            // only a user pause releases focus.
            if (userRequested) {
                audioFocus.abandonFocus();
                focusState = FocusState.NoFocusNoDuck;
            }
            onPlaybackPaused();
        }
    }

    void stop() {
        // When already Stopped, nothing happens and onPlaybackStopped is not called again.
        if (playbackState != PlayerState.Stopped) {
            playerControl.reset();
            setPlaybackState(PlayerState.Stopped);
            onPlaybackStopped();
        }
    }

    void skip() {
        // A manual advance; when the playlist does not move, the current track goes on playing.
        if (playlist != null && playlist.next(TrackAdvanceReason.MANUAL))
            playItem(playlist.getCurrentItem());
    }

    void rewind() {
        // When the playlist cannot step back, the current track goes on playing.
        if (playlist != null && playlist.previous())
            playItem(playlist.getCurrentItem());
    }

    /**
     * Pauses for an interstitial ad, remembering the track to resume.
     */
    void pauseIfPlaying() {
        if (playbackState == PlayerState.Playing) {
            // Reached from the PAUSE_IF_PLAYING action and from AudioFocusHelper on focus loss;
            // the item is stored in a static field before a non-user pause that keeps focusState.
            InterstitialHelperBase.pausedAudioItem = getCurrentItem();
            pause(false);
        }
    }

    void playIfPaused(Intent intent) {
        // The intent is not read; only a Paused player resumes, and the track is not reloaded.
        if (playbackState == PlayerState.Paused)
            updateNotification();
    }

    protected void onPlaybackReleased() {
    }

    protected void onPlaybackStopped() {
    }

    protected void onPlaybackPaused() {
    }

    void setPlaybackState(PlayerState state) {
        playbackState = state;
        // Keeps the playlist's copy of the state equal to the service's.
        if (playlist != null)
            playlist.setPlayerState(state);
        Intent intent = new Intent(BROADCAST_PREFIX + "STATE_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent by its enum name, for example Playing.
        intent.putExtra(EXTRA_PREFIX + "STATE", state.name());
        intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    protected void setTitle(String newTitle) {
        // Null becomes empty, so getTitle and the now-playing broadcast never carry null.
        title = newTitle == null ? "" : newTitle;
        showNotification(title);
    }

    protected void setTitleWithPosition(String newTitle, long newPosition) {
        setTitle(newTitle);
        // The long position is cast to int, so positions over Integer.MAX_VALUE milliseconds would
        // wrap.
        sendBroadcast(BROADCAST_PREFIX + "POSITION_CHANGED", "SEEK_POSITION", (int) newPosition);
    }

    String getTitle() {
        return title;
    }

    /**
     * Sends a broadcast with one extra, whose name gets EXTRA_PREFIX. Only String or Integer
     * values are added, so a null value sends the action with no extra.
     */
    private void sendBroadcast(String action, String extra, Object value) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (value instanceof String)
            intent.putExtra(EXTRA_PREFIX + extra, (String) value);
        else if (value instanceof Integer)
            intent.putExtra(EXTRA_PREFIX + extra, ((Integer) value).intValue());
        sendBroadcast(intent);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist just handed over in line with the player: its state is the service's.
     */
    public void updatePlaylist() {
        if (playlist != null)
            playlist.setPlayerState(playbackState);
    }

    public void setResumeOnStart(boolean resume) {
        resumeOnStart = resume;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null)
            playlist.setRepeatMode(mode);
    }

    public PlaylistMode getPlaylistMode() {
        // With no playlist the mode reads as SEQUENTIAL.
        return playlist == null ? PlaylistMode.SEQUENTIAL : playlist.getPlaylistMode();
    }

    public PlayerState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlayerState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlayerState.Paused;
    }

    /** Nothing has been played yet. */
    public boolean isIdle() {
        return playbackState == PlayerState.Stopped && getCurrentItem() == null;
    }

    public boolean isStopped() {
        return playbackState == PlayerState.Stopped;
    }

    public boolean hasCurrentTrack() {
        return playbackState != PlayerState.Stopped && getCurrentItem() != null;
    }

    public boolean isStreaming() {
        AudioItem item = getCurrentItem();
        // Whether the track is a live stream is decided by its RadioType; false when nothing is
        // current.
        return item != null && item.getType().isLiveStream();
    }

    public AudioItem getCurrentItem() {
        return playlist == null ? null : playlist.getCurrentItem();
    }

    public String getNowPlayingText() {
        return title;
    }

    /** The position in the current track in milliseconds, or -1. */
    public int getCurrentPosition() {
        // Preparing and Stopped return -1 without asking the player.
        return playbackState == PlayerState.Playing || playbackState == PlayerState.Paused ? playerControl.getCurrentPosition() : -1;
    }

    /** Starts the current track over. */
    public void resetPlayer() {
        if (playbackState == PlayerState.Playing || playbackState == PlayerState.Paused) {
            // Seeks without changing state, so a paused track stays paused at position 0.
            playerControl.seekTo(0);
            sendBroadcast(BROADCAST_PREFIX + "POSITION_CHANGED", "SEEK_POSITION", 0);
        }
    }
}
