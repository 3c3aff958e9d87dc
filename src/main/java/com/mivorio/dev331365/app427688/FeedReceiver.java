/*
 * Bound to one activity, it ignores broadcasts whose URL extra differs from that activity's feed
 * URL. For a matching URL, FEED_STARTING calls startRefreshing and any other action calls
 * onFeedProcessed.
 */
package com.mivorio.dev331365.app427688;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears RssService start and finish a feed and tells the list screen.
 */
final class FeedReceiver extends BroadcastReceiver {
    static final String FEED_STARTING = "com.mivorio.dev331365.app427688.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev331365.app427688.intent.action.FEED_PROCESSED";
    private final RSSActivityBase activity;

    FeedReceiver(RSSActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing URL extra is null and never equals the feed URL, so it is ignored.
        if (activity.getFeedUrl().equals(intent.getStringExtra("URL"))) {
            if (FEED_STARTING.equals(intent.getAction()))
                activity.startRefreshing();
            else
                activity.onFeedProcessed();
        }
    }
}
