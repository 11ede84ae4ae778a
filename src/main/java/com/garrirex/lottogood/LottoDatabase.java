/*
 * Wraps one SQLiteOpenHelper around two tables: draws keyed by round number, and generated sets
 * with a rising _id. Callers construct the object and call open, which creates the schema the
 * first time. Each method then fetches the writable database again, so calls made after close
 * reopen it. Draw readers pick the newest value with ORDER BY or MAX and flatten it into an
 * 'm'-joined string. Set readers return live Cursors that the caller must close.
 */
package com.garrirex.lottogood;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's SQLite store: the fetched draw results (table lotwin, one row per round) and the
 * generated number sets (table lotgame, listed through CursorAdapters, hence the _id column).
 */
public class LottoDatabase {
    private static final String DATABASE_NAME = "lottogood.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DRAWS = "lotwin";
    private static final String TABLE_GAMES = "lotgame";
    // Older than any transfer version the draw server hands out
    private static final String DEFAULT_TR_VERSION = "200101010001";

    /**
     * This is the only path to the connection; every query goes through db().
     */
    private final DatabaseHelper helper;

    /**
     * The version is 1 and onUpgrade is empty, so raising DATABASE_VERSION alone leaves existing
     * tables exactly as they were created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // lotseq is the primary key, which is what lets insertWinningNumbers replace a round
            // through CONFLICT_REPLACE instead of adding a second row.
            db.execSQL("CREATE TABLE " + TABLE_DRAWS + " (lotseq INTEGER PRIMARY KEY, lotdate TEXT NOT NULL, "
                    + "n1 INTEGER, n2 INTEGER, n3 INTEGER, n4 INTEGER, n5 INTEGER, n6 INTEGER, b1 INTEGER, "
                    + "trver TEXT NOT NULL)");
            // _id is the column name CursorAdapter needs. AUTOINCREMENT never reuses a deleted id,
            // so ordering by _id DESC lists the newest set first even after deletions.
            db.execSQL("CREATE TABLE " + TABLE_GAMES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "lottype INTEGER, lotqrp INTEGER, lotcnt INTEGER, lotmode INTEGER, "
                    + "n1 INTEGER, n2 INTEGER, n3 INTEGER, n4 INTEGER, n5 INTEGER, n6 INTEGER, "
                    + "lotuse INTEGER, seedtime TEXT, seedoffset TEXT, credate TEXT, cretime TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public LottoDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Returns this so that construction and opening can be chained. The first call on a missing
     * file runs onCreate.
     */
    public LottoDatabase open() {
        helper.getWritableDatabase();
        return this;
    }

    /** Releases the connection; a task that finishes after its screen has closed opens it again. */
    public void close() {
        helper.close();
    }

    /**
     * The handle is fetched on every call instead of being kept in a field, so a call made after
     * close() reopens the helper rather than touching a closed handle.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** Stores one draw; a round fetched again replaces the stored one. */
    public void insertWinningNumbers(int lotseq, int n1, int n2, int n3, int n4, int n5, int n6,
                                     int b1, String lotdate, String trver) {
        ContentValues values = new ContentValues();
        values.put("lotseq", lotseq);
        values.put("lotdate", lotdate);
        values.put("n1", n1);
        values.put("n2", n2);
        values.put("n3", n3);
        values.put("n4", n4);
        values.put("n5", n5);
        values.put("n6", n6);
        values.put("b1", b1);
        values.put("trver", trver);
        // Replace deletes the existing row with the same lotseq and inserts this one, so every
        // column comes from this call.
        db().insertWithOnConflict(TABLE_DRAWS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The newest draw as "lotseq m lotdate m n1 m ... m n6 m b1", or "" when none is stored. */
    public String getLatestDraw() {
        return latestDrawFields("lotseq, lotdate, n1, n2, n3, n4, n5, n6, b1");
    }

    /** The newest draw as "lotseq m lotdate", or "" when none is stored. */
    public String getLatestDrawInfo() {
        return latestDrawFields("lotseq, lotdate");
    }

    /** Starts with the newest round and an "m", as getLatestDraw. */
    public String getLastRoundInfo() {
        return getLatestDraw();
    }

    /**
     * columns is pasted into the SQL as given, and only the fixed lists above pass through it.
     * Fields are read as strings in the list's order and joined with 'm'. For example, round 1201
     * drawn on 20261212 with 8 17 25 32 36 44 and bonus 3 gives 1201m20261212m8m17m25m32m36m44m3.
     */
    private String latestDrawFields(String columns) {
        Cursor c = db().rawQuery("SELECT " + columns + " FROM " + TABLE_DRAWS
                + " ORDER BY lotseq DESC LIMIT 1", null);
        try {
            // An empty table produces no row, which is the only case that returns "".
            if (!c.moveToFirst()) {
                return "";
            }
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (i > 0) {
                    joined.append('m');
                }
                joined.append(c.getString(i));
            }
            return joined.toString();
        } finally {
            c.close();
        }
    }

    /** The newest stored round, 0 when none is stored. */
    public int getLatestRound() {
        Cursor c = db().rawQuery("SELECT MAX(lotseq) FROM " + TABLE_DRAWS, null);
        try {
            // MAX over an empty table still yields one row holding NULL, and getInt reads that
            // NULL as 0, which gives the none-stored result.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public int getLatestDrawSeq() {
        return getLatestRound();
    }

    /** The newest draw date as yyyyMMdd, "00000000" when none is stored. */
    public String getLatestSavedDate() {
        return latestValue("lotdate", "00000000");
    }

    /** The newest stored transfer version, or one older than any the server hands out. */
    public String getLatestTrVersion() {
        return latestValue("trver", DEFAULT_TR_VERSION);
    }

    private String latestValue(String column, String whenNone) {
        // These TEXT columns are compared as text. Fixed-width digit strings such as yyyyMMdd or
        // twelve-digit versions sort the same as numbers, so the largest string is the newest.
        // Each column takes its own maximum, which may come from a different row than the highest
        // lotseq.
        Cursor c = db().rawQuery("SELECT MAX(" + column + ") FROM " + TABLE_DRAWS, null);
        try {
            // isNull catches the NULL that MAX returns for an empty table, which is what brings in
            // whenNone.
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : whenNone;
        } finally {
            c.close();
        }
    }

    /**
     * Stores one generated set for round lotqrp, stamped with the time of saving
     * (credate "yyyy.MM.dd", cretime "HH:mm:ss").
     */
    public long insertGame(int lottype, int lotqrp, int lotcnt, int lotmode,
                           int n1, int n2, int n3, int n4, int n5, int n6,
                           int lotuse, String seedtime, String seedoffset) {
        // A single Date feeds both formats, so the date and time columns describe the same
        // instant. Both formats use the device's default time zone.
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put("lottype", lottype);
        values.put("lotqrp", lotqrp);
        values.put("lotcnt", lotcnt);
        values.put("lotmode", lotmode);
        values.put("n1", n1);
        values.put("n2", n2);
        values.put("n3", n3);
        values.put("n4", n4);
        values.put("n5", n5);
        values.put("n6", n6);
        values.put("lotuse", lotuse);
        values.put("seedtime", seedtime);
        values.put("seedoffset", seedoffset);
        values.put("credate", new SimpleDateFormat("yyyy.MM.dd").format(now));
        values.put("cretime", new SimpleDateFormat("HH:mm:ss").format(now));
        // Returns the new _id, or -1 when the insert fails.
        return db().insert(TABLE_GAMES, null, values);
    }

    /** Every saved set, newest first. */
    public Cursor getAllNumbers() {
        // Passing null for the columns returns every column, including the _id that the adapter
        // needs. The caller owns the Cursor.
        return db().query(TABLE_GAMES, null, null, null, null, null, "_id DESC");
    }

    /** The sets saved for one round, newest first. */
    public Cursor getResultsByRound(int round) {
        // The round is bound as a parameter and compared against lotqrp, the round a set was
        // generated for.
        return db().query(TABLE_GAMES, null, "lotqrp = ?", new String[]{String.valueOf(round)},
                null, null, "_id DESC");
    }

    public void deleteAll() {
        // Only generated sets are cleared; the draws table is left untouched.
        db().delete(TABLE_GAMES, null, null);
    }

    public void delete(long id) {
        // An id with no matching row leaves the table unchanged without an error.
        db().delete(TABLE_GAMES, "_id = ?", new String[]{String.valueOf(id)});
    }
}
