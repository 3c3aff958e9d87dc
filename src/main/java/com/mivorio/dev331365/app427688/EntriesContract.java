package com.mivorio.dev331365.app427688;

import android.net.Uri;

/**
 * Addresses of the feed store: the entries, and the channels (one per feed URL).
 */
final class EntriesContract {
    static final String AUTHORITY = "com.mivorio.dev331365.app427688.entries";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/entries");
    static final Uri CHANNELS_URI = Uri.parse("content://" + AUTHORITY + "/channels");
}
