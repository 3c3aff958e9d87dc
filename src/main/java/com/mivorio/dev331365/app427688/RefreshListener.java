package com.mivorio.dev331365.app427688;

/**
 * Refreshes the feed when the list is pulled down.
 */
final class RefreshListener {
    private final RSSActivityBase activity;

    RefreshListener(RSSActivityBase activity) {
        this.activity = activity;
    }

    void onRefresh() {
        activity.refresh();
    }
}
