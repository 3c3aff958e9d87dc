package com.mivorio.dev331365.app427688;

import android.content.ContentResolver;

/**
 * The entry being parsed, filled by the feed rules and stored by EntrySaveHandler at the entry's
 * end. The channel's image and base address stay from one entry to the next.
 */
final class FeedEntry {
    final ContentResolver resolver;
    final long channelId;
    final boolean thumbnailsEnabled;
    final boolean upgradeThumbnails;
    boolean valid;
    boolean hasDate;
    String title;
    String guid;
    String link;
    String mediaLink;
    String description;
    String content;
    String fallbackText;
    String pubDate;
    String lastUpdate;
    String updated;
    String thumb;
    String defaultThumb = "";
    private String itemBase = "";
    private String feedBase = "";

    FeedEntry(ContentResolver resolver, long channelId, boolean thumbnailsEnabled, boolean upgradeThumbnails) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.thumbnailsEnabled = thumbnailsEnabled;
        this.upgradeThumbnails = upgradeThumbnails;
        recycle();
    }

    /**
     * Empties the entry's own fields for the next entry; an entry without a date keeps the refresh
     * time as its pubDate.
     */
    void recycle() {
        valid = false;
        hasDate = false;
        title = "";
        guid = "";
        link = "";
        mediaLink = "";
        description = "";
        content = "";
        fallbackText = "";
        updated = "";
        thumb = "";
        itemBase = "";
        lastUpdate = DateUtils.currentDateString();
        pubDate = lastUpdate;
    }

    /**
     * Sets the field a rule found under its column name; an entry with a title or a link is worth
     * storing.
     */
    void setValue(String key, String value) {
        if (value == null)
            return;
        String text = value.trim();
        if ("title".equals(key)) {
            title = text;
            valid = true;
        } else if ("link".equals(key)) {
            link = resolve(text);
            valid = true;
        } else if ("guid".equals(key)) {
            guid = text;
        } else if ("description".equals(key)) {
            description = value;
        } else if ("encoded".equals(key)) {
            content = value;
        } else if ("pubdate".equals(key)) {
            String date = DateUtils.toDateString(text);
            if (date != null)
                pubDate = date;
        } else if ("updated".equals(key)) {
            String date = DateUtils.toDateString(text);
            updated = date == null ? "" : date;
        } else if ("thumb".equals(key)) {
            thumb = resolve(text);
        } else if ("media_link".equals(key)) {
            mediaLink = resolve(text);
        } else if ("channel_image".equals(key)) {
            defaultThumb = resolve(text);
        } else if ("xmlbase".equals(key)) {
            itemBase = text;
        } else if ("feed_xmlbase".equals(key)) {
            feedBase = text;
        }
    }

    boolean containsImage(String html) {
        return html != null && html.contains("<img");
    }

    private String resolve(String url) {
        String base = itemBase.length() > 0 ? itemBase : feedBase;
        return base.length() > 0 ? NetworkUtils.resolveUrl(url, base) : url;
    }
}
