/*
 * Keeps a per-question log of two results, two dates and a mark flag in the SQLite table test_log
 * of it_passport.db. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the
 * stored schema version is below 8; the upgrade drops the table and rebuilds it, so every logged
 * row is lost. findTestLog reads a row by id, and updateTestLog uses it to choose between an
 * insert and an update. Callers pass an open database and a TestLog whose id selects the row.
 */
package com.dramebex.fe_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes all logged
     * results.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String TABLE = "test_log";
    /**
     * The order matters: findTestLog reads cursor positions 0 to 5 in exactly this column order.
     */
    private static final String[] COLS = new String[]
            {
                    "id", "result1", "result2", "test_date1", "test_date2", "mark"
            };

    DatabaseHelper(Context context) {
        super(context, "it_passport.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) return;
        Log.v("it_passport.db", "call onCeate");
        // The table is kept only if execSQL succeeds; endTransaction in the finally block rolls
        // back otherwise.
        db.beginTransaction();
        try {
            String sql = "CREATE TABLE [test_log] ([id] INTEGER,[result1] INTEGER,[result2] INTEGER,[test_date1] DATETIME,[test_date2] DATETIME,[mark] BOOLEAN)";
            db.execSQL(sql);
            db.setTransactionSuccessful();
            Log.v("it_passport.db", sql);
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) return;
        // The table is dropped first because onCreate uses a plain CREATE TABLE without IF NOT
        // EXISTS and would fail while the table still exists.
        db.execSQL("drop table if exists test_log");
        this.onCreate(db);
        Log.v("it_passport.db", "drop table if exists test_log");
    }

    TestLog findTestLog(SQLiteDatabase db, int id) {
        if (db == null) return null;
        TestLog testLog = null;
        String[] whereArgs = new String[]
                {
                        String.valueOf(id)
                };
        try {
            Cursor cursor =
                    db.query(
                            TABLE,
                            COLS, "id = ?", whereArgs,
                            null, null, null
                    );
            // If several rows share the id, the last one read wins; no row leaves testLog null.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                testLog = new TestLog();
                testLog.id = cursor.getInt(0);
                testLog.result1 = cursor.getInt(1);
                testLog.result2 = cursor.getInt(2);
                testLog.test_date1 = cursor.getString(3);
                testLog.test_date2 = cursor.getString(4);
                // The boolean is stored as an integer, so any positive value reads back as true.
                testLog.mark = cursor.getInt(5) > 0;
                cursor.moveToNext();
            }
            cursor.close();
            return testLog;
        } catch (IllegalStateException e) {
        }
        // Reached only when the query or a cursor read throws IllegalStateException.
        return null;


    }

    void updateTestLog(SQLiteDatabase db, TestLog testLog) {
        if (db == null) return;
        try {
            TestLog old = null;
            // Ids of zero or below skip the lookup, so such a log is always inserted as a new row.
            if (testLog.id > 0) {
                old = findTestLog(db, testLog.id);
            }
            ContentValues values = new ContentValues();
            values.put("id", testLog.id);
            values.put("result1", testLog.result1);
            values.put("result2", testLog.result2);
            values.put("test_date1", testLog.test_date1);
            values.put("test_date2", testLog.test_date2);
            values.put("mark", testLog.mark);
            // With no existing row the values are inserted; otherwise all six columns of every row
            // with this id are overwritten.
            if (old == null) {
                db.insert(TABLE, null, values);
            } else {
                // The id is an int, so the concatenated condition is plain text such as "id = 12".
                final String cond = COLS[0] + " = " + String.valueOf(testLog.id);
                db.update(TABLE, values, cond, null);
            }
        } catch (IllegalStateException e) {
        }
    }
}
