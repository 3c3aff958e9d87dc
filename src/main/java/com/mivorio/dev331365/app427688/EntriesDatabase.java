/*
 * Opens entries.db at schema version 1 and creates its entries and channels tables on first use;
 * EntriesProvider reads and writes both tables.
 */
package com.mivorio.dev331365.app427688;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite database behind the feed store.
 */
final class EntriesDatabase extends SQLiteOpenHelper {
    EntriesDatabase(Context context) {
        super(context, "entries.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, guid TEXT, link TEXT,"
                + " media_link TEXT, description TEXT, content TEXT, channel_id INTEGER, pubdate TEXT, updated TEXT,"
                + " thumb TEXT, summary TEXT, has_date INTEGER, last_update TEXT)");
        // Because url is UNIQUE, inserting a second channel with the same URL fails;
        // EntriesProvider looks a channel up by URL before inserting it.
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE)");
    }

    /**
     * Empty, so raising the version from 1 would change no tables.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
