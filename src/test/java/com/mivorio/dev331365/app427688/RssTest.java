/*
 * Drives the feed screen under Robolectric: each test opens it from the dashboard's first row,
 * then checks the listed entries, pull-to-refresh, opening and sharing an entry, fetch errors, and
 * Atom and RDF feeds. The helper fetch() starts RssService directly with a channel id and URL.
 * Results are read back either from the list's child views or straight from the entries content
 * provider through rows() or a query. Entry rows are read from list position 1 on, never 0.
 */
package com.mivorio.dev331365.app427688;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RssTest {
    /**
     * All three fields are set in openFromTheDashboard before each test.
     */
    private Application app;
    private Rss63425 rss;
    private ListView list;

    @Before
    public void openFromTheDashboard() {
        // Host is installed before the application and any activity is built.
        Host.install();
        app = RuntimeEnvironment.getApplication();
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        // Clicking dashboard row 0 yields the intent that then builds Rss63425, so the screen gets
        // exactly the extras the dashboard sets.
        dashboard.getListView().performItemClick(null, 0, 0);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        rss = Robolectric.buildActivity(Rss63425.class, opened).setup().get();
        // The tests below read the list only after this idle, and they expect its rows to be
        // loaded by then.
        Host.idle();
        list = rss.getListView();
    }

    /**
     * getChildAt indexes visible child views, not adapter positions, so this matches a position
     * only while the list is unscrolled.
     */
    private String title(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Counts the stored entries of the channel that findChannel maps the URL to, and closes the
     * cursor before returning.
     */
    private int rows(String url) {
        Cursor cursor = app.getContentResolver().query(EntriesContract.CONTENT_URI, null, "channel_id=?",
                new String[] {String.valueOf(RSSActivityBase.findChannel(app, url))}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Starts RssService directly with the CHANNEL_ID and URL extras, without going through the
     * screen, then idles so the fetch finishes.
     */
    private void fetch(String url) {
        Intent intent = new Intent(app, RssService.class);
        intent.putExtra("CHANNEL_ID", RSSActivityBase.findChannel(app, url));
        intent.putExtra("URL", url);
        app.startService(intent);
        Host.idle();
    }

    @Test
    public void listsTheFeedNewestFirstWithItsThumbnail() {
        // Two entries are read at positions 1 and 2, and the newer one comes first.
        assertEquals(3, list.getCount());
        assertEquals("Jazz night", title(1));
        assertEquals("New morning show", title(2));
        assertEquals("The morning show starts at six.", ((TextView) list.getChildAt(2).findViewById(R.id.summary)).getText().toString());
        // Dates are shown as "yyyy-MM-dd HH:mm:ss".
        assertEquals("2026-12-14 08:00:00", ((TextView) list.getChildAt(2).findViewById(R.id.date)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.thumb)).getDrawable());
    }

    @Test
    public void pullToRefreshPicksUpAChangedFeedWithoutDuplicates() throws Exception {
        // Serves a changed copy of the same feed at its own path: one title is renamed, and a
        // newer item with guid news-3 is put first.
        String feed = new String(Files.readAllBytes(Paths.get("src/test/resources/web/feeds/news.xml")), "UTF-8");
        Host.serve("/feeds/news.xml", feed.replace("Jazz night", "Jazz night, moved").replace("<channel>",
                "<channel><item><title>Antenna fixed</title><guid>news-3</guid><pubDate>Wed, 16 Dec 2026 07:00:00 GMT</pubDate></item>"));
        PullToRefreshListView pull = (PullToRefreshListView) rss.findViewById(R.id.pull_refresh_list);
        long now = SystemClock.uptimeMillis();
        // A down at y=10 followed by a move to y=400 within 50 ms is a 390 px downward drag from
        // the top, which starts the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        Host.idle();
        // 4 is the earlier 3 plus only the new guid, so the renamed item was updated in place and
        // not added again.
        assertEquals(4, list.getCount());
        // The new item has the latest pubDate, so it sorts above the renamed one.
        assertEquals("Antenna fixed", title(1));
        assertEquals("Jazz night, moved", title(2));
    }

    @Test
    public void tapOpensTheEntryAndASwipeMovesToTheNext() {
        // Child 1 is the first entry, so the pager below should open at item 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(rss).getNextStartedActivity();
        RSSClassicContentActivity content = Robolectric.buildActivity(RSSClassicContentActivity.class, detail).setup().get();
        WebViewPager pager = (WebViewPager) content.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // The count of 2 equals the channel's stored entries, one page each.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // Pages are tagged with their Integer position.
        assertTrue(pager.findViewWithTag(Integer.valueOf(1)) instanceof ExtendedWebView);
    }

    @Test
    public void longPressSharesTheLink() {
        // The listener is called directly, as the list has no long-press gesture helper.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        Intent chooser = shadowOf(rss).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the entry's link followed by ": ".
        assertEquals("http://localhost:18080/news/jazz: ", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void errorsShowAToastAndKeepTheStoredList() {
        // The bad feed fails to parse and shows the parse-error string.
        fetch("http://localhost:18080/feeds/bad.xml");
        assertEquals(rss.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        // Nothing listens on this port, so the connection is refused and a second toast appears.
        fetch("http://localhost:18099/feeds/news.xml");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        // After both failures the default feed still holds its 2 stored entries.
        assertEquals(2, rows(rss.getString(R.string.Rss63425_rss_feed_url)));
    }

    @Test
    public void readsAtomAndRdfFeeds() {
        fetch("http://localhost:18080/feeds/atom.xml");
        Cursor atom = app.getContentResolver().query(EntriesContract.CONTENT_URI, null, "channel_id=?",
                new String[] {String.valueOf(RSSActivityBase.findChannel(app, "http://localhost:18080/feeds/atom.xml"))}, "pubdate DESC");
        assertEquals(2, atom.getCount());
        atom.moveToFirst();
        assertEquals("New antenna", atom.getString(atom.getColumnIndexOrThrow("title")));
        assertEquals("2026-12-12 08:30:00", atom.getString(atom.getColumnIndexOrThrow("pubdate")));
        atom.moveToNext();
        assertEquals("http://localhost:18080/blog/tour", atom.getString(atom.getColumnIndexOrThrow("link")));
        assertEquals("2026-12-10 10:00:00", atom.getString(atom.getColumnIndexOrThrow("pubdate")));
        atom.close();
        // The RDF feed stores its single item under its own channel.
        fetch("http://localhost:18080/feeds/rdf.xml");
        assertEquals(1, rows("http://localhost:18080/feeds/rdf.xml"));
    }
}
