/*
 * Reference-counts one SQLiteDatabase from a single helper. Each get raises the count and opens
 * the database on the first one; each closeDatabase lowers it and closes on the last.
 */
package com.pritatra.massagechaircomm.ui.function.search;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** One shared connection of one helper, closed when its last user closes it. */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    private DatabaseManager(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    /** The first helper given is the one used. */
    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mOpenCounter == 0) {
            mDatabase = mHelper.getWritableDatabase();
        }
        mOpenCounter++;
        return mDatabase;
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // Returns the same writable connection and counts as one open, so it needs its own
        // closeDatabase.
        return getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        // Closes must pair with gets; an extra close drives the count below zero, and the next get
        // then skips reopening.
        if (--mOpenCounter == 0) {
            mDatabase.close();
        }
    }
}
