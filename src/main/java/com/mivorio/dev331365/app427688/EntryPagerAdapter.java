/*
 * Shows one ExtendedWebView per pager position, built from the cursor row at that position. In
 * SHOW_WEB_PAGE mode the page loads the entry's link; in any other mode it renders the title as a
 * heading followed by the entry's content, or its description when the content is empty. Each page
 * view doubles as its own key object for the pager.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One web page per entry: its title and content from the feed, or the page it links to.
 */
final class EntryPagerAdapter extends PagerAdapter {
    private final Context context;
    private final Cursor cursor;
    private final ContentMode mode;

    EntryPagerAdapter(Context context, Cursor cursor, ContentMode mode) {
        this.context = context;
        this.cursor = cursor;
        this.mode = mode;
    }

    @Override
    public final int getCount() {
        return cursor.getCount();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ExtendedWebView page = new ExtendedWebView(context);
        // Moves the cursor itself, so afterwards its position is this page's row.
        cursor.moveToPosition(position);
        String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        if (mode == ContentMode.SHOW_WEB_PAGE) {
            page.loadUrl(link);
        } else {
            String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            // A null or empty content falls back to the description, for example for an item that
            // carries only a summary.
            if (content == null || content.length() == 0)
                content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            // The entry link serves as base URL, so relative image and link addresses inside the
            // HTML resolve against the entry's page.
            page.loadDataWithBaseURL(link, "<h2>" + cursor.getString(cursor.getColumnIndexOrThrow("title")) + "</h2>" + content,
                    "text/html", "utf-8", null);
        }
        page.setTag(Integer.valueOf(position));
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public final boolean isViewFromObject(View view, Object page) {
        // Matches because instantiateItem returns the view itself as the key.
        return view == page;
    }
}
