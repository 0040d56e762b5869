/*
 * Records which notices have been read, storing each one's creation time as a string in an SQLite
 * table in message.db. save adds a row, isExists checks whether a time is stored, and queryAll
 * lists every stored time. Each method opens the database through the helper and closes it when
 * done. save and queryAll rethrow failures as java.sql.SQLException, while isExists lets Android's
 * unchecked exception through.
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

/** The read notices table (SQLite). */
public class MessageDataDao {

    private static final String TABLE = "message_data";
    private final SQLiteOpenHelper mHelper;

    public MessageDataDao(Context context) {
        mHelper = new SQLiteOpenHelper(context, "message.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // _id is the only key, so date is not unique. Saving the same time twice adds two
                // rows, and isExists still answers true.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public List<MessageData> queryAll() throws SQLException {
        List<MessageData> list = new ArrayList<MessageData>();
        try {
            // Only the date column is requested, so getString(0) below reads it.
            Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"date"}, null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    MessageData data = new MessageData();
                    data.setDate(c.getString(0));
                    list.add(data);
                }
            } finally {
                c.close();
            }
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        } finally {
            mHelper.close();
        }
        return list;
    }

    public void save(MessageData data) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("date", data.getDate());
        try {
            mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        } finally {
            mHelper.close();
        }
    }

    public boolean isExists(String date) {
        try {
            // The last argument sets LIMIT 1. Only the presence of a row matters, so the query
            // stops at the first match.
            Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"_id"}, "date = ?",
                    new String[]{date}, null, null, null, "1");
            try {
                // moveToFirst is true exactly when the cursor holds a row, that is, when this date
                // was saved.
                return c.moveToFirst();
            } finally {
                c.close();
            }
        } finally {
            // Closes the helper even if the query throws.
            mHelper.close();
        }
    }
}
