/*
 * Subclasses supply the feed URL, row layout, list, adapter and refresh indicator through the
 * abstract hooks. onCreate resolves the channel id, queries its entries, hands a new RssAdapter to
 * applyAdapter and registers a FeedReceiver for the feed broadcasts. refresh starts RssService and
 * shows the indicator, and onFeedProcessed re-queries and swaps the cursor. channelId ties
 * together the store query, the service request and the detail screen's extras.
 */
package com.mivorio.dev331365.app427688;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of a feed's list screen: shows the stored entries of the subclass's feed URL, newest
 * first, has RssService refresh them (on opening, on a pull and from the menu), and opens an
 * entry in the detail screen. The subclass sets its content view before calling onCreate.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    /**
     * Keys of the extras showItem puts on the detail screen's intent.
     */
    static final String EXTRA_CHANNEL_ID = "CHANNEL_ID";
    static final String EXTRA_POSITION = "POSITION";
    static final String EXTRA_CONTENT_MODE = "CONTENT_MODE";
    static final String EXTRA_HOME_INTENT = "HOME_INTENT";

    /**
     * Replaced in onFeedProcessed and closed in onDestroy.
     */
    protected Cursor cursor;
    private long channelId;
    private FeedReceiver receiver;

    protected abstract ContentMode getContentMode();

    protected abstract void applyAdapter(RssAdapter adapter);

    protected abstract String getFeedUrl();

    protected abstract boolean isSimpleRows();

    protected abstract boolean isMediaRows();

    protected abstract int getRowLayout();

    protected abstract ListView getListView();

    protected abstract RssAdapter getListAdapter();

    protected abstract void startRefreshing();

    protected abstract void stopRefreshing();

    protected abstract Class getDetailActivity();

    protected abstract boolean canShowAd();

    protected abstract Intent getHomeIntent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            ActionBarHelper.setDisplayOptions(actionBar, true, canShowAd());
        // The channel id must be known first, because the entry query filters on it.
        channelId = findChannel(this, getFeedUrl());
        cursor = queryEntries();
        applyAdapter(new RssAdapter(this, cursor, getRowLayout()));
        IntentFilter filter = new IntentFilter(FeedReceiver.FEED_STARTING);
        filter.addAction(FeedReceiver.FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new FeedReceiver(this);
        // The receiver registered here is unregistered in onDestroy.
        registerReceiver(receiver, filter);
        // Fetches only on a fresh start. When recreated with saved state, the screen shows the
        // stored entries without a new fetch.
        if (savedInstanceState == null)
            refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before closing the cursor, so a late broadcast cannot re-query after
        // teardown begins.
        unregisterReceiver(receiver);
        // Closes whichever cursor is current, which is the latest one from onFeedProcessed if a
        // feed was processed.
        cursor.close();
        super.onDestroy();
    }

    /**
     * The channel id of a feed URL, added to the store on first use.
     */
    static long findChannel(android.content.Context context, String url) {
        // Looks the URL up first. A new row is inserted only when no channel has that URL, so
        // repeated calls return the same id.
        Cursor channels = context.getContentResolver().query(EntriesContract.CHANNELS_URI, new String[] {"_id"}, "url=?", new String[] {url}, null);
        try {
            // The finally block closes the cursor even when the id is returned from inside the
            // try.
            if (channels.moveToFirst())
                return channels.getLong(0);
        } finally {
            channels.close();
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        // parseId reads the trailing number of the inserted row's uri. For example, a uri ending
        // in "/7" gives 7.
        return ContentUris.parseId(context.getContentResolver().insert(EntriesContract.CHANNELS_URI, values));
    }

    private Cursor queryEntries() {
        return getContentResolver().query(EntriesContract.CONTENT_URI, null, "channel_id=?", new String[] {String.valueOf(channelId)}, "pubdate DESC");
    }

    /**
     * Has RssService fetch the feed again.
     */
    void refresh() {
        Intent intent = new Intent(this, RssService.class);
        // Same key as EXTRA_CHANNEL_ID, written as a literal.
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getFeedUrl());
        // Media support is requested when the rows are either simple or media rows. The other
        // three flags are always false here.
        intent.putExtra("MEDIA_SUPPORT", isSimpleRows() || isMediaRows());
        intent.putExtra("FLICKR_ACTIVITY", false);
        intent.putExtra("YOU_TUBE_FEED", false);
        intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
        startService(intent);
        // The indicator shown here is hidden again by onFeedProcessed.
        startRefreshing();
    }

    /**
     * Reads the entries again once the feed is processed.
     */
    void onFeedProcessed() {
        cursor = queryEntries();
        getListAdapter().changeCursor(cursor);
        stopRefreshing();
    }

    /**
     * Opens the entry at row in the detail screen.
     */
    void showItem(int row) {
        // A negative row opens nothing.
        if (row < 0)
            return;
        Intent intent = new Intent(this, getDetailActivity());
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_POSITION, row);
        intent.putExtra(EXTRA_CONTENT_MODE, getContentMode().name());
        intent.putExtra(EXTRA_HOME_INTENT, getHomeIntent());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            refresh();
            return true;
        }
        // Items other than refresh go to ActionBarHelper first, then to the superclass.
        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 comes from DialogFactory, and other ids go to the superclass.
        return id == 0 ? DialogFactory.createDialog(this) : super.onCreateDialog(id);
    }
}
