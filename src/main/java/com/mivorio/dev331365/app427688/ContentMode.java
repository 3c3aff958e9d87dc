package com.mivorio.dev331365.app427688;

/**
 * What the entry screen shows: the entry's content from the feed, or the web page it links to.
 */
public enum ContentMode {
    SHOW_RSS_CONTENT,
    SHOW_WEB_PAGE
}
