/*
 * Robolectric tests drive the audio cache through the real activity and services. Each test starts
 * from a set-up Radio84098 and the AudioCacheService looked up through Host, then sends intents or
 * calls the service directly and checks statuses, files on disk and list rows. Host.idle runs the
 * queued work after each intent, so assertions see finished results. Track URLs on a local port
 * stand for a normal track, a slow one, a short one, a missing one and an HTML page. The last test
 * covers SetRingtoneService with a playlist track and a missing URL.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    private static final String MORNING = "http://localhost:18080/tracks/morning.mp3";
    private Application app;
    private Radio84098 radio;
    private AudioCacheService cache;

    /**
     * Host.install runs before the activity is built; the idle after setup lets pending startup
     * work run before the service is looked up.
     */
    @Before
    public void openRadio() {
        Host.install();
        app = RuntimeEnvironment.getApplication();
        radio = Robolectric.buildActivity(Radio84098.class).setup().get();
        Host.idle();
        cache = Host.service(AudioCacheService.class);
    }

    /**
     * Sends one command to AudioCacheService and idles, so the caller sees that command's finished
     * result.
     */
    private void send(String action, String uri, boolean autoplay) {
        Intent intent = new Intent(action, null, app, AudioCacheService.class);
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
        intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoplay);
        app.startService(intent);
        Host.idle();
    }

    @Test
    public void downloadsATrackAndTheListMarksIt() throws Exception {
        send(AudioCacheService.ACTION_DOWNLOAD, MORNING, false);
        assertTrue(cache.isDownloaded(MORNING));
        assertEquals(DownloadStatus.DOWNLOADED, cache.getStatus(MORNING));
        // The file's bytes are checked as well as the status, so a file that merely exists would
        // not pass.
        assertEquals("ID3-morning", new String(Files.readAllBytes(new File(cache.getFilePath(MORNING)).toPath()), "UTF-8"));
        assertTrue(radio.isTrackCached(MORNING));
        // Child 1 of the list is taken to be the morning track's row, so this assertion depends on
        // that order.
        TextView status = (TextView) radio.getListView().getChildAt(1).findViewById(R.id.status);
        assertEquals(radio.getString(R.string.track_cached), status.getText().toString());
    }

    @Test
    public void autoplayPlaysTheDownloadedFile() {
        send(AudioCacheService.ACTION_DOWNLOAD, "http://localhost:18080/tracks/evening.mp3", true);
        // Advances the main looper 200 ms for delayed work before the final idle; an idle alone
        // does not get to playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.idle();
        assertEquals(PlayerState.Playing, radio.audioService.getState());
        assertEquals("Evening Show", radio.audioService.getCurrentItem().getTitle());
    }

    @Test
    public void deletesACachedFile() {
        send(AudioCacheService.ACTION_DOWNLOAD, MORNING, false);
        String path = cache.getFilePath(MORNING);
        send(AudioCacheService.ACTION_DELETE, MORNING, false);
        // Deleting must remove the file and set the status back to READY, not CANCELLED or ERROR.
        assertFalse(new File(path).exists());
        assertFalse(cache.isDownloaded(MORNING));
        assertEquals(DownloadStatus.READY, cache.getStatus(MORNING));
    }

    @Test
    public void cancelsARunningDownload() throws InterruptedException {
        String slow = "http://localhost:18080/slow.mp3";
        // The download is started directly and the intent it started is handed to FileDownloader
        // by hand, so the transfer runs while the test keeps control.
        cache.download(slow, false, false);
        Host.service(FileDownloader.class).onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Polls up to 200 times, 10 ms apart (about 2 s), pumping the main looper so status
        // updates posted there arrive.
        for (int i = 0; i < 200 && cache.getStatus(slow) != DownloadStatus.DOWNLOADING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DownloadStatus.DOWNLOADING, cache.getStatus(slow));
        // Cancelling mid-transfer must end as CANCELLED and leave no partial file.
        cache.cancelDownload(slow);
        Host.idle();
        assertEquals(DownloadStatus.CANCELLED, cache.getStatus(slow));
        assertFalse(new File(cache.getFilePath(slow)).exists());
    }

    @Test
    public void cancelsAQueuedDownload() throws InterruptedException {
        String slow = "http://localhost:18080/slow.mp3";
        FileDownloader downloader = Host.service(FileDownloader.class);
        cache.download(slow, false, false);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // MORNING is queued behind the slow download as start id 2 and cancelled before it runs;
        // the intent started by cancelDownload goes in as start id 3.
        cache.download(MORNING, false, false);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        cache.cancelDownload(MORNING);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        // Waits up to 500 × 10 ms while MORNING is still QUEUED. The slow download must still end
        // as DOWNLOADED, so cancelling a queued item leaves the running one alone.
        for (int i = 0; i < 500 && cache.getStatus(MORNING) == DownloadStatus.QUEUED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DownloadStatus.DOWNLOADED, cache.getStatus(slow));
        assertEquals(DownloadStatus.CANCELLED, cache.getStatus(MORNING));
        assertFalse(new File(cache.getFilePath(MORNING)).exists());
    }

    @Test
    public void savesTheIndexAndLoadsItBack() {
        send(AudioCacheService.ACTION_DOWNLOAD, MORNING, false);
        Intent save = new Intent(AudioCacheService.ACTION_SAVE_CACHE, null, app, AudioCacheService.class);
        save.putExtra(AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        app.startService(save);
        Host.idle();
        // Marking the track unavailable before the load makes the loaded index, not leftover
        // memory, the source of the DOWNLOADED result.
        cache.setAvailable(MORNING, false);
        Intent load = new Intent(AudioCacheService.ACTION_LOAD_CACHE, null, app, AudioCacheService.class);
        load.putExtra(AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        app.startService(load);
        Host.idle();
        assertTrue(cache.isDownloaded(MORNING));
        assertEquals(DownloadStatus.DOWNLOADED, cache.getStatus(MORNING));
    }

    @Test
    public void downloaderRefusesAPageAMissingFileAndABrokenOffTransfer() {
        // Three refusals in turn: an HTML page instead of audio, a missing file, and a transfer
        // that ends early; each must end as ERROR.
        send(AudioCacheService.ACTION_DOWNLOAD, "http://localhost:18080/7.html", false);
        assertEquals(DownloadStatus.ERROR, cache.getStatus("http://localhost:18080/7.html"));
        assertFalse(cache.isDownloaded("http://localhost:18080/7.html"));
        send(AudioCacheService.ACTION_DOWNLOAD, "http://localhost:18080/tracks/none.mp3", false);
        assertEquals(DownloadStatus.ERROR, cache.getStatus("http://localhost:18080/tracks/none.mp3"));
        send(AudioCacheService.ACTION_DOWNLOAD, "http://localhost:18080/short.mp3", false);
        assertEquals(DownloadStatus.ERROR, cache.getStatus("http://localhost:18080/short.mp3"));
        // The short transfer must not be findable as a cached file, so a partial file is never
        // served.
        assertNull(AudioCacheMap.findCachedFile("http://localhost:18080/short.mp3"));
    }

    @Test
    public void cacheMapReportsOnlyRealStatusChanges() {
        // A standalone AudioCacheMap with no services, tested on its own.
        AudioCacheMap map = new AudioCacheMap();
        final List<String> heard = new ArrayList<String>();
        map.setListener(new AudioCacheListener() {
            @Override
            public void onStatusChanged(String id, DownloadStatus status) {
                heard.add(id + "=" + status);
            }
        });
        // An unknown id still yields an item that is not available, and asking for it does not
        // register it, since hasItem stays false.
        assertFalse(map.getItem("x").isAvailable());
        assertFalse(map.hasItem("x"));
        map.setStatus("x", DownloadStatus.QUEUED);
        map.setStatus("x", DownloadStatus.QUEUED);
        map.setStatus("x", DownloadStatus.DOWNLOADING);
        // The repeated QUEUED is not reported, so three setStatus calls give two events.
        assertEquals(2, heard.size());
        // Two URLs with the same file name on different hosts must get different paths.
        assertNotEquals(map.allocateFilePath("http://a/x.mp3"), map.allocateFilePath("http://b/x.mp3"));
        // Allocating a path does not make a file count as cached.
        assertNull(AudioCacheMap.findCachedFile("http://a/x.mp3"));
    }

    @Test
    public void setsATrackAsTheRingtoneAndAMissingOneAddsNoEntry() {
        Intent intent = new Intent(app, SetRingtoneService.class);
        // The item and folder go in under the same PREFIX keys that SetRingtoneService reads.
        intent.putExtra(SetRingtoneService.PREFIX + "AUDIO_ITEM", radio.playlist.getItem(0));
        intent.putExtra(SetRingtoneService.PREFIX + "AUDIO_FOLDER", radio.playlist.getFolder());
        intent.putExtra(SetRingtoneService.PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        app.startService(intent);
        Host.idle();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        // The insert count after the first success is the baseline for the failing request.
        int entries = shadowOf(app.getContentResolver()).getInsertStatements().size();
        // The same intent is reused with only the item replaced by a missing FILE track; opening
        // it fails before any insert, so the count must not grow.
        intent.putExtra(SetRingtoneService.PREFIX + "AUDIO_ITEM", new AudioItem("http://localhost:18080/tracks/none.mp3", "None", "", RadioType.FILE));
        app.startService(intent);
        Host.idle();
        assertEquals(entries, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }
}
