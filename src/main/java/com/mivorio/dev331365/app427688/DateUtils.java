package com.mivorio.dev331365.app427688;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the feed store, as "yyyy-MM-dd HH:mm:ss" in UTC so that they sort as strings.
 */
final class DateUtils {
    private static final String STORE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] FEED_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd"};

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String currentDateString() {
        return format(STORE_FORMAT).format(new Date());
    }

    /**
     * Turns a feed's date (RFC 822 as in RSS, ISO 8601 as in Atom and Dublin Core) into the store
     * format; returns null when it is in neither.
     */
    static String toDateString(String feedDate) {
        String text = feedDate.trim();
        for (int i = 0; i < FEED_FORMATS.length; i++) {
            try {
                return format(STORE_FORMAT).format(format(FEED_FORMATS[i]).parse(text));
            } catch (ParseException e) {
                // Try the next format.
            }
        }
        return null;
    }
}
