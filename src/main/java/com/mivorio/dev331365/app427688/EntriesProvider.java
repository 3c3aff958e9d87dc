/*
 * Serves the feed store through content Uris. The first path segment names the table, and an
 * optional second segment is a row id. insert first queries for a matching row, then updates or
 * inserts, and returns the row's Uri either way. query, update and delete go straight to SQLite,
 * and openFile maps an entry's id to a thumbnail file in the app's files directory.
 */
package com.mivorio.dev331365.app427688;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The feed store: entries and channels in SQLite, and each entry's thumbnail as a JPEG file read
 * and written through the entry's Uri. Storing an entry that is already there (same channel and
 * guid, or link when it has no guid) updates it.
 */
public class EntriesProvider extends ContentProvider {
    private EntriesDatabase database;

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens the database file on the first
        // get...Database call.
        database = new EntriesDatabase(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // The first segment is used as the table name without a check; for example, path entries/5
        // gives entries.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();
        // With an id segment, the caller's selection and arguments are dropped and the row is
        // chosen by _id alone.
        if (uri.getPathSegments().size() > 1)
            return db.query(table(uri), projection, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        String table = table(uri);
        Cursor existing;
        if ("channels".equals(table)) {
            existing = db.query(table, new String[] {"_id"}, "url=?", new String[] {values.getAsString("url")}, null, null, null);
        } else {
            String guid = values.getAsString("guid");
            // An empty guid counts as missing, so such entries are matched on channel_id and link
            // instead.
            boolean byGuid = guid != null && guid.length() > 0;
            existing = db.query(table, new String[] {"_id"}, byGuid ? "channel_id=? AND guid=?" : "channel_id=? AND link=?",
                    new String[] {values.getAsString("channel_id"), byGuid ? guid : values.getAsString("link")}, null, null, null);
        }
        long id;
        try {
            // -1 means no match; the cursor is closed in finally even if reading it fails.
            id = existing.moveToFirst() ? existing.getLong(0) : -1;
        } finally {
            existing.close();
        }
        // An update writes only the columns present in values and leaves the rest of the row as it
        // was.
        if (id == -1)
            id = db.insert(table, null, values);
        else
            db.update(table, values, "_id=?", new String[] {String.valueOf(id)});
        // The id is appended to the given Uri, so entries becomes entries/12; a failed db.insert
        // returns -1, and -1 is appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike query, any id segment is ignored here; only the selection chooses the rows.
        return database.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // For example, entries/5 gives the item type ending in .entries, and channels gives the
        // dir type ending in .channels.
        return "vnd.android.cursor." + (uri.getPathSegments().size() > 1 ? "item" : "dir") + "/vnd." + EntriesContract.AUTHORITY + "." + table(uri);
    }

    /**
     * The thumbnail file of an entry.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The Uri's last segment is the entry id, so entries/7 maps to thumb_7.jpg; parseId throws
        // NumberFormatException when that segment is not a number.
        File file = new File(getContext().getFilesDir(), "thumb_" + ContentUris.parseId(uri) + ".jpg");
        // parseMode turns strings such as r, w and rw into open flags, and a write mode creates
        // the file if it is missing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
