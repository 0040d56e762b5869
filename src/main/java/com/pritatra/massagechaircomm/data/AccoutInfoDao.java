/*
 * Maps AccoutInfo objects to rows of an SQLite table in accout.db, one row per shanghuid. queryAll
 * reads every row into a new list. save inserts a row and fails if the shanghuid is already there,
 * while update rewrites the other columns of an existing row. Each method opens the database
 * through the helper and closes the helper when done. Android SQLite errors are rethrown as
 * java.sql.SQLException, so callers catch one checked type.
 */
package com.pritatra.massagechaircomm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The accounts table (SQLite, one row per shanghuid). */
public class AccoutInfoDao {

    private static final String TABLE = "accout_info";
    private final SQLiteOpenHelper mHelper;

    public AccoutInfoDao(Context context) {
        // Version 1 of accout.db. The helper runs onCreate the first time the database is opened,
        // not when this constructor runs.
        mHelper = new SQLiteOpenHelper(context, "accout.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (shanghuid TEXT PRIMARY KEY, name TEXT,"
                        + " level TEXT, psw TEXT, save_pwd INTEGER, auto INTEGER)");
            }

            // Called only when the version passed above is higher than the one stored on the
            // device. This body leaves the table as it is.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public List<AccoutInfo> queryAll() throws SQLException {
        List<AccoutInfo> list = new ArrayList<AccoutInfo>();
        try {
            // All columns, with no filter and no order, so rows come back in whatever order SQLite
            // returns them.
            Cursor c = mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    AccoutInfo info = new AccoutInfo();
                    info.setShanghuid(c.getString(c.getColumnIndexOrThrow("shanghuid")));
                    info.setName(c.getString(c.getColumnIndexOrThrow("name")));
                    info.setmLevel(c.getString(c.getColumnIndexOrThrow("level")));
                    info.setPsw(c.getString(c.getColumnIndexOrThrow("psw")));
                    // write stores each boolean as 1 or 0, and any nonzero value reads back as
                    // true.
                    info.setSavePwd(c.getInt(c.getColumnIndexOrThrow("save_pwd")) != 0);
                    info.setAuto(c.getInt(c.getColumnIndexOrThrow("auto")) != 0);
                    list.add(info);
                }
            } finally {
                // The cursor is closed in its own finally, so it is released even if a column
                // lookup throws.
                c.close();
            }
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        } finally {
            // Runs after success and after failure alike, and only once the list has been filled.
            mHelper.close();
        }
        return list;
    }

    public void save(AccoutInfo info) throws SQLException {
        write(info, true);
    }

    public void update(AccoutInfo info) throws SQLException {
        write(info, false);
    }

    /**
     * The insert flag picks the path. shanghuid goes into the values only for an insert, so an
     * update never changes the key and uses it to find the row instead.
     */
    private void write(AccoutInfo info, boolean insert) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("name", info.getName());
        values.put("level", info.getmLevel());
        values.put("psw", info.getPsw());
        values.put("save_pwd", info.isSavePwd() ? 1 : 0);
        values.put("auto", info.isAuto() ? 1 : 0);
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            if (insert) {
                values.put("shanghuid", info.getShanghuid());
                // insertOrThrow raises on a primary key clash, for example when the same shanghuid
                // is saved twice. The caller receives that as SQLException.
                db.insertOrThrow(TABLE, null, values);
            } else {
                // If no row has this shanghuid, nothing is written and no error is raised.
                db.update(TABLE, values, "shanghuid = ?", new String[]{info.getShanghuid()});
            }
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        } finally {
            mHelper.close();
        }
    }
}
