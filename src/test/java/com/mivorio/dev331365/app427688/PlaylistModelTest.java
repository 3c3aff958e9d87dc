/*
 * Checks the playlist model with no screen: how next and previous move the current index under
 * each repeat and shuffle mode, how PlaylistBuilder turns PLS and M3U bodies into stream items,
 * that a station it cannot read makes build() return null, and that a playlist saved as JSON loads
 * back equal with its modes and index.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {
    /**
     * Three file items, a, b and c, at indexes 0 to 2.
     */
    private static Playlist playlist(RepeatMode repeat, PlaylistMode mode) {
        return new Playlist("Radio/test", "owner", PlaylistLoadMode.AUTOMATIC, mode, repeat, Arrays.asList(
                new AudioItem("a", "A", "", RadioType.FILE), new AudioItem("b", "B", "", RadioType.FILE), new AudioItem("c", "C", "", RadioType.FILE)));
    }

    @Test
    public void advancesAsTheRepeatAndShuffleModesSay() {
        Playlist off = playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL);
        off.setCurrentIndex(2);
        // With repeat off, a completed last track ends playback, but a manual skip wraps to index
        // 0.
        assertFalse(off.next(TrackAdvanceReason.COMPLETED));
        assertTrue(off.next(TrackAdvanceReason.MANUAL));
        assertEquals(0, off.getCurrentIndex());
        Playlist one = playlist(RepeatMode.ONE_TRACK, PlaylistMode.SEQUENTIAL);
        one.setCurrentIndex(1);
        // Repeat one keeps the finished track current.
        assertTrue(one.next(TrackAdvanceReason.COMPLETED));
        assertEquals(1, one.getCurrentIndex());
        Playlist all = playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SEQUENTIAL);
        all.setCurrentIndex(2);
        assertTrue(all.next(TrackAdvanceReason.COMPLETED));
        assertEquals(0, all.getCurrentIndex());
        // Repeat all wraps both ways: 2 to 0 on completion, and 0 back to 2 on previous.
        assertTrue(all.previous());
        assertEquals(2, all.getCurrentIndex());
        Playlist shuffle = playlist(RepeatMode.OFF, PlaylistMode.SHUFFLE);
        shuffle.setCurrentIndex(1);
        // In shuffle, each of 20 draws lands on a track other than the current one.
        for (int i = 0; i < 20; i++) {
            int before = shuffle.getCurrentIndex();
            assertTrue(shuffle.next(TrackAdvanceReason.COMPLETED));
            assertNotEquals(before, shuffle.getCurrentIndex());
        }
        boolean firstDrawn = false;
        // Index 0 must come up as the first draw of some fresh shuffle playlist within 50 tries.
        for (int i = 0; i < 50 && !firstDrawn; i++) {
            Playlist fresh = playlist(RepeatMode.OFF, PlaylistMode.SHUFFLE);
            fresh.next(TrackAdvanceReason.MANUAL);
            firstDrawn = fresh.getCurrentIndex() == 0;
        }
        assertTrue(firstDrawn);
    }

    @Test
    public void expandsPlsAndM3uBodiesIntoStreamsAndSkipsAPage() {
        PlaylistBuilder builder = new PlaylistBuilder(RuntimeEnvironment.getApplication()).setPath("Radio/test");
        // Two PLS entries with only the first titled: the second takes the station name and its
        // number, giving Station 2.
        builder.addStreams("[playlist]\nFile1=http://h/one\nTitle1=One\nFile2=http://h/two\nNumberOfEntries=2\n", "Station", "d");
        builder.addStreams("#EXTM3U\n#EXTINF:-1,x\nhttp://h/three\n", "Other", "e");
        // A page that is neither PLS nor M3U adds no item, so the three bodies give three items.
        builder.addStreams("<html><body>Station moved</body></html>\n", "Moved", "f");
        Playlist built = builder.build();
        assertEquals(3, built.size());
        assertEquals("One", built.getItem(0).getTitle());
        assertEquals("Station 2", built.getItem(1).getTitle());
        assertEquals("http://h/three", built.getItem(2).getUri());
        assertEquals(RadioType.STREAM, built.getItem(2).getType());
    }

    @Test
    public void expansionFailsWhenAStationCannotBeRead() {
        Host.install();
        PlaylistBuilder builder = new PlaylistBuilder(RuntimeEnvironment.getApplication())
                .expand(new String[] {"http://localhost:18080/stations/missing.pls"}, new String[] {"x"}, new String[] {""}, new String[] {"PLAYLIST"});
        assertNull(builder.build());
    }

    @Test
    public void savesAndLoadsAPlaylistWithItsModes() throws Exception {
        Playlist saved = playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SHUFFLE);
        saved.setCurrentIndex(2);
        new PlaylistFile(saved).save(RuntimeEnvironment.getApplication(), "t.json");
        PlaylistFile file = new PlaylistFile();
        file.load(RuntimeEnvironment.getApplication(), "t.json");
        Playlist loaded = file.getPlaylist(RuntimeEnvironment.getApplication());
        assertEquals(saved, loaded);
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertEquals(2, loaded.getCurrentIndex());
        // The loaded file's timestamp was set within the last minute.
        assertTrue(System.currentTimeMillis() - file.timestamp < 60000);
    }
}
