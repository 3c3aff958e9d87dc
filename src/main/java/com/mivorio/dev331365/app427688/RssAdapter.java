/*
 * Binds each row of a feed-entries cursor to a row layout the caller chooses, so list rows and
 * media rows share this code. Title and summary are always set, and the date only when has_date is
 * non-zero. If the layout has a thumbnail view, the image stored for that entry under the entries
 * content URI is shown. The cursor must carry the title, summary, has_date, pubdate, thumb and _id
 * columns, or binding throws.
 */
package com.mivorio.dev331365.app427688;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Rows of a feed's entries: title, summary, date when the entry has one, and in media rows the
 * stored thumbnail.
 */
final class RssAdapter extends CursorAdapter {
    private final int rowLayout;

    RssAdapter(Context context, Cursor cursor, int rowLayout) {
        super(context, cursor, 0);
        this.rowLayout = rowLayout;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false for attach leaves placing the row to the list.
        return LayoutInflater.from(context).inflate(rowLayout, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) view.findViewById(R.id.summary)).setText(cursor.getString(cursor.getColumnIndexOrThrow("summary")));
        boolean hasDate = cursor.getInt(cursor.getColumnIndexOrThrow("has_date")) != 0;
        ((TextView) view.findViewById(R.id.date)).setText(hasDate ? cursor.getString(cursor.getColumnIndexOrThrow("pubdate")) : "");
        ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
        // Layouts without an R.id.thumb view skip the whole image block.
        if (thumb != null) {
            // Rows are recycled, so clearing first keeps a row reused from an entry with a picture
            // from showing the old one.
            thumb.setImageDrawable(null);
            // The thumb value is only tested for being non-empty; the bytes come from the entry's
            // own content URI, built from its _id.
            String url = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            if (url != null && url.length() > 0) {
                try {
                    InputStream in = context.getContentResolver().openInputStream(
                            ContentUris.withAppendedId(EntriesContract.CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
                    try {
                        thumb.setImageBitmap(BitmapFactory.decodeStream(in));
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // No stored image: the row shows none.
                }
            }
            // A row with no thumb value, or whose read failed, keeps the cleared drawable and
            // collapses with GONE instead of leaving a gap.
            thumb.setVisibility(thumb.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }
}
