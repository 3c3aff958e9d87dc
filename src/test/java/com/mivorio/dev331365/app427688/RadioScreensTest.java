/*
 * Runs one fixed script, exercise(), over each of ten radio screens, each reached through open()
 * by tapping the dashboard row with the given title; the tests differ only in that title and in
 * the word that appears in the screen's track titles. The script reads state through the single
 * AudioService instance Host.service() keeps. Its later steps build on earlier ones: the reload
 * checks need the playlist file the screen saved, and the final restore reuses the dialog id
 * recorded at the track-info step.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * Each radio screen opened from the dashboard: it lists its tracks (its station playlist
 * expanded), plays, pauses, skips, cycles repeat and shuffle, shows a live stream's track info,
 * and its cache service marks a cached track.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioScreensTest {
    /**
     * Waits out the host decoder's 100 ms preparation: idle, move the main clock 200 ms, then idle
     * again.
     */
    private static void prepared() {
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.idle();
    }

    private static Activity open(String title) {
        // Installing here resets the host's served bodies and service instances, so each screen
        // starts from the files under the web root.
        Host.install();
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ListView rows = dashboard.getListView();
        int position = -1;
        // The last row with the title wins.
        for (int i = 0; i < rows.getCount(); i++)
            if (title.equals(rows.getItemAtPosition(i)))
                position = i;
        rows.performItemClick(null, position, position);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        try {
            // Built from the recorded intent, so the screen gets its extras as if the dashboard
            // had launched it.
            Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            Host.idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void exercise(String title, String word, int rows) {
        Activity screen = open(title);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(rows, list.getCount());
        // The same instance each screen binds, since the host hands the app that instance's onBind
        // result.
        AudioService service = Host.service(AudioService.class);
        list.performItemClick(null, 1, 1);
        prepared();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Radio " + word + " Morning", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        screen.findViewById(R.id.pause).performClick();
        Host.idle();
        assertEquals(PlayerState.Paused, service.getState());
        // Paused, the time blinks; playing again, it stays shown.
        TextView time = (TextView) screen.findViewById(R.id.time_current);
        // Two samples 500 ms apart differ while paused, which shows the time blinking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shown != time.getVisibility());
        screen.findViewById(R.id.play).performClick();
        prepared();
        assertEquals(PlayerState.Playing, service.getState());
        // A full second of playing leaves the time shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("Radio " + word + " Morning", service.getCurrentItem().getTitle());
        screen.findViewById(R.id.next).performClick();
        prepared();
        assertEquals("Radio " + word + " Evening", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        // Two clicks from the start mode give repeat all.
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        screen.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
        RoboMenuItem info = new RoboMenuItem(3);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        // The dialog shown at once on selection, before Host.idle(), is recorded for the restore
        // at the end.
        int progress = shadowOf(screen).getLastShownDialogId();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString().contains("Listeners: 12 (9 unique)"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A device prepares a dialog each time it is shown; Robolectric only when it creates it.
        screen.removeDialog(2);
        RoboMenuItem assetInfo = new RoboMenuItem(0);
        assetInfo.setGroupId(6);
        screen.onContextItemSelected(assetInfo);
        Host.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The assetInfo item's dialog titles the bundled track, for screen One "Radio One Chime".
        assertEquals("Radio " + word + " Chime", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        RoboMenuItem share = new RoboMenuItem(1);
        share.setGroupId(4);
        screen.onContextItemSelected(share);
        assertEquals("Listening to Radio " + word + " Morning http://localhost:18080/tracks/morning.mp3",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        Intent download = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, screen, AudioCacheService.class);
        download.putExtra(AudioCacheService.EXTRA_FROM_URI, "http://localhost:18080/tracks/morning.mp3");
        screen.startService(download);
        // Host.idle() starts the cache service and idles its IntentService worker looper, so the
        // download finishes before row 1's status is read.
        Host.idle();
        assertEquals(screen.getString(R.string.track_cached), ((TextView) list.getChildAt(1).findViewById(R.id.status)).getText().toString());
        // The saved station playlist is reloaded as it was; Refresh fetches the station again.
        assertTrue(new File(screen.getFilesDir(), screen.getClass().getSimpleName() + "_playlist.json").exists());
        // Replaces the station body with a single entry: the reopened screen still lists rows
        // items from its saved file, and only Refresh picks up the change, giving rows - 1, 6 to 5
        // here.
        Host.serve("/stations/jazz.pls", "[playlist]\nFile1=http://localhost:18080/jazz/only\nTitle1=Jazz Only\n");
        ActivityController<? extends Activity> reopening = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup();
        Activity reopened = reopening.get();
        Host.idle();
        list = (ListView) reopened.findViewById(android.R.id.list);
        assertEquals(rows, list.getCount());
        // Repeat all is set again on the reopened screen, so the check after Refresh shows the
        // mode survives reloading the station.
        reopened.findViewById(R.id.indicator_repeat_box).performClick();
        reopened.findViewById(R.id.indicator_repeat_box).performClick();
        RoboMenu menu = new RoboMenu(reopened);
        // RoboMenu starts empty, so the options panel is created into it first for findItem to
        // find refresh.
        reopened.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        reopened.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        Host.idle();
        assertEquals(rows - 1, list.getCount());
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        // Turned while a bundled track's info is read: its progress dialog comes back before the
        // playlist. Robolectric reads the track at once and restores no dialog, so the saved state
        // names the track and the dialog is shown again as a device does.
        Bundle turned = new Bundle();
        // The reopened screen's saved state, plus the first list item under GettingTrackInfo,
        // restores a new instance, which then shows the recorded dialog again; the script passes
        // if none of this throws.
        reopening.saveInstanceState(turned);
        turned.putParcelable("GettingTrackInfo", (AudioItem) list.getItemAtPosition(0));
        Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(turned).get().showDialog(progress);
        Host.idle();
    }

    @Test
    public void radio84086() {
        exercise("Radio One", "One", 6);
    }

    @Test
    public void radio84088() {
        exercise("Radio Two", "Two", 6);
    }

    @Test
    public void radio84089() {
        exercise("Radio Three", "Three", 6);
    }

    @Test
    public void radio84091() {
        exercise("Radio Four", "Four", 6);
    }

    @Test
    public void radio84092() {
        exercise("Radio Five", "Five", 6);
    }

    @Test
    public void radio84095() {
        exercise("Radio Six", "Six", 6);
    }

    @Test
    public void radio84096() {
        exercise("Radio Seven", "Seven", 6);
    }

    @Test
    public void radio84099() {
        exercise("Radio Nine", "Nine", 6);
    }

    @Test
    public void radio84101() {
        exercise("Radio Ten", "Ten", 6);
    }

    @Test
    public void radio84103() {
        exercise("Radio Eleven", "Eleven", 6);
    }
}
