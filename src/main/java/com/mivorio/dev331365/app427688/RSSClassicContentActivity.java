/*
 * Loads one channel's entries from the content provider, newest first, and pages through them with
 * a cursor-backed adapter, opening at the intent's position. The cursor stays open for the
 * activity's whole life and is closed in onDestroy. Up replays a home intent carried as an extra.
 */
package com.mivorio.dev331365.app427688;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows a feed's entries one page each, starting at the tapped one; a swipe moves to the next.
 * Up goes back to the feed's list.
 */
public class RSSClassicContentActivity extends SherlockActivity {
    private Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_content);
        Intent intent = getIntent();
        long channelId = intent.getLongExtra(RSSActivityBase.EXTRA_CHANNEL_ID, -1);
        // A missing channel id defaults to -1, so the query matches channel_id "-1".
        cursor = getContentResolver().query(EntriesContract.CONTENT_URI, null, "channel_id=?", new String[] {String.valueOf(channelId)}, "pubdate DESC");
        String mode = intent.getStringExtra(RSSActivityBase.EXTRA_CONTENT_MODE);
        WebViewPager pager = (WebViewPager) findViewById(R.id.pager);
        // A missing mode falls back to SHOW_RSS_CONTENT. An unknown name makes valueOf throw
        // IllegalArgumentException.
        pager.setAdapter(new EntryPagerAdapter(this, cursor, mode == null ? ContentMode.SHOW_RSS_CONTENT : ContentMode.valueOf(mode)));
        // The position indexes the pubdate-descending cursor, so the default 0 is the newest
        // entry.
        pager.setCurrentItem(intent.getIntExtra(RSSActivityBase.EXTRA_POSITION, 0));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent home = (Intent) getIntent().getParcelableExtra(RSSActivityBase.EXTRA_HOME_INTENT);
        // Without a home intent, Up falls through to the default handling.
        if (item.getItemId() == android.R.id.home && home != null) {
            startActivity(home);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }
}
