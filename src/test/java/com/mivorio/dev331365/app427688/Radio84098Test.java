/*
 * Opens the Radio84098 screen as a user does, by tapping dashboard row 8, then drives it: the
 * six-item list with the station playlist expanded, playback through the shared AudioService,
 * pausing and resuming around an ad, what happens when a track ends under each repeat mode, the
 * repeat and shuffle boxes, a live stream's track-info dialog, and keeping the list across
 * recreation. Playback only moves on when the test runs Host.idle() and advances the main looper's
 * clock, which prepared() does.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Radio84098Test {
    /**
     * Kept so keepsItsListAcrossRotation can recreate the activity.
     */
    private ActivityController<Radio84098> controller;
    private Radio84098 radio;

    @Before
    public void openFromTheDashboard() {
        Host.install();
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ListView rows = dashboard.getListView();
        // Taps dashboard row 8 with no row view, position and id both 8; the dashboard's
        // startActivity is only recorded, so the screen is built below from that intent.
        rows.performItemClick(null, 8, 8);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Radio84098.class.getName(), opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(Radio84098.class, opened).setup();
        radio = controller.get();
        Host.idle();
    }

    /**
     * The host decoder makes a source ready 100 ms after preparing: idle what is queued, move the
     * main clock 200 ms, past that point, then idle again for what the ready callback starts.
     */
    private void prepared() {
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsTracksWithTheStationPlaylistExpanded() {
        ListView list = radio.getListView();
        assertEquals(6, list.getCount());
        // Rows 4 and 5 hold a station entry's title and stream address.
        assertEquals("Jazz Main", ((AudioItem) list.getItemAtPosition(4)).getTitle());
        assertEquals("http://localhost:18080/jazz/backup", ((AudioItem) list.getItemAtPosition(5)).getUri());
        assertEquals(PlaylistStatus.SAVED, Radio84098_PlaylistManager.getStatus(radio));
    }

    @Test
    public void playsPausesResumesAndSkips() {
        radio.getListView().performItemClick(null, 1, 1);
        prepared();
        assertEquals(PlayerState.Playing, radio.audioService.getState());
        assertEquals("Morning Show", text(R.id.track_title));
        // Pause only needs the queues idled; playing again waits out preparation through
        // prepared().
        radio.findViewById(R.id.pause).performClick();
        Host.idle();
        assertEquals(PlayerState.Paused, radio.audioService.getState());
        radio.findViewById(R.id.play).performClick();
        prepared();
        assertEquals(PlayerState.Playing, radio.audioService.getState());
        assertEquals(1, radio.playlist.getCurrentIndex());
        radio.findViewById(R.id.next).performClick();
        prepared();
        assertEquals("Evening Show", text(R.id.track_title));
        radio.findViewById(R.id.stop).performClick();
        Host.idle();
        assertEquals(PlayerState.Stopped, radio.audioService.getState());
    }

    @Test
    public void pausesForAnAdAndResumesAfterIt() {
        radio.getListView().performItemClick(null, 2, 2);
        prepared();
        // Robolectric only records startService; Host.idle() hands the intent to onStartCommand of
        // the one AudioService instance the screen is bound to.
        radio.startService(new Intent(AudioService.ACTION_PREFIX + "PAUSE_IF_PLAYING", null, radio, AudioService.class));
        Host.idle();
        assertEquals(PlayerState.Paused, radio.audioService.getState());
        // The paused track is kept, so the later PLAY_IF_PAUSED resumes that same track, index 2.
        assertEquals("Evening Show", ((AudioItem) InterstitialHelperBase.pausedAudioItem).getTitle());
        radio.startService(new Intent(AudioService.ACTION_PREFIX + "PLAY_IF_PAUSED", null, radio, AudioService.class));
        Host.idle();
        assertEquals(PlayerState.Playing, radio.audioService.getState());
        assertEquals(2, radio.playlist.getCurrentIndex());
    }

    @Test
    public void serviceFollowsRepeatWhenATrackEnds() {
        // One click sets repeat one, so when track 1 ends after TRACK_MILLIS it starts again and
        // stays current.
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        radio.getListView().performItemClick(null, 1, 1);
        prepared();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS));
        prepared();
        assertEquals(PlayerState.Playing, radio.audioService.getState());
        assertEquals(1, radio.playlist.getCurrentIndex());
        // A second click gives repeat all, so the end of track 1 moves on to track 2.
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS));
        prepared();
        assertEquals(2, radio.playlist.getCurrentIndex());
        // A third click changes the mode again; playing the last row, 5, to its end then stops
        // playback.
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        radio.getListView().performItemClick(null, 5, 5);
        prepared();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.TRACK_MILLIS));
        prepared();
        assertEquals(PlayerState.Stopped, radio.audioService.getState());
    }

    @Test
    public void repeatBoxCyclesAndShuffleBoxToggles() {
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SEQUENTIAL, radio.playlist.getPlaylistMode());
    }

    @Test
    public void trackInfoShowsTheStationStatsOfALiveStream() {
        RoboMenuItem item = new RoboMenuItem(3);
        item.setGroupId(6);
        radio.onContextItemSelected(item);
        // Lets the stats and the current title fetched from the host server arrive before the
        // dialog is read.
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView stats = (TextView) dialog.findViewById(R.id.shoutcast_text);
        assertTrue(stats.getText().toString().contains("Listeners: 12 (9 unique)"));
        assertTrue(((TextView) dialog.findViewById(R.id.title_text)).getText().toString().contains("Night Owl - Blue Hour"));
    }

    @Test
    public void keepsItsListAcrossRotation() {
        // recreate() destroys the activity and builds a new one as a rotation does, so the field
        // must be read again from the controller.
        controller.recreate();
        radio = controller.get();
        Host.idle();
        assertNotNull(radio.playlist);
        assertEquals(6, radio.getListView().getCount());
    }
}
