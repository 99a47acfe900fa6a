/*
 * Keeps station search results in a RESULTS table of a local SQLite database named data, with one
 * row per station in practice, matched by its latitude and longitude text. upsert updates the row
 * with matching coordinates or inserts a new one. A refresh can run markAllDeleted, then the
 * upserts, then deleteMarked between beginTransaction and commitTransaction, so stations not
 * written again are removed. open must be called first; the open helper is static and shared by
 * all instances, while each instance keeps its own database handle.
 */
package com.jalvotec.billigtankenlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ResultsDatabase {
    /**
     * Static, so every instance reuses one helper, which the first open creates from the
     * application context.
     */
    private static ResultsOpenHelper helper = null;
    private final Context context;
    private SQLiteDatabase db;

    ResultsDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns the _id of the first row whose coordinate text matches, or -1 when no row matches.
     * The cursor is closed before returning.
     */
    private long findIdByCoords(String latText, String lonText) {
        Cursor cursor = db.query("RESULTS",
                new String[]{"_id"},
                "lat_text=? AND lon_text=?",
                new String[]{latText, lonText},
                null,
                null,
                null);

        long id = -1L;
        if (cursor != null) {
            if (cursor.moveToFirst()) id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
        }

        return id;
    }

    void beginTransaction() {
        db.beginTransaction();
    }

    @SuppressWarnings("EmptyMethod")
    void noOp() {
    }

    /**
     * Marks the transaction successful before ending it, so all writes since beginTransaction on
     * this handle are committed.
     */
    void commitTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Ends a transaction that commitTransaction did not reach, so every write since
     * beginTransaction is rolled back. Does nothing when no transaction is open.
     */
    void rollbackTransaction() {
        if (db != null && db.inTransaction())
            db.endTransaction();
    }

    /**
     * Removes only rows still flagged by markAllDeleted and returns true if at least one was
     * removed.
     */
    boolean deleteMarked() {
        return db.delete("RESULTS", "marked_delete=1", null) > 0;
    }

    /**
     * Returns the cursor already moved to its first row. If no row has this id, the cursor is
     * empty and moveToFirst leaves it before any row.
     */
    public Cursor queryById(long id) {
        Cursor cursor = db.query("RESULTS",
                new String[]{
                        "_id",
                        "name",
                        "address",
                        "dist_m",
                        "dist_s",
                        "price_l",
                        "price_tank",
                        "lat",
                        "lon",
                        "lat_text",
                        "lon_text",
                        "favorite",
                        "mtsk",
                        "mtsk_id",
                        "is_open",
                        "opening_hours",
                        "timestamp"},
                "_id=" + id,
                null,
                null,
                null,
                null);

        if (null != cursor)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * order is used as the SQL ORDER BY text as given, and null leaves the order undefined. The
     * caller owns the returned cursor.
     */
    Cursor queryOrdered(String order) {
        return db.query("RESULTS",
                new String[]{
                        "_id",
                        "name",
                        "address",
                        "dist_m",
                        "dist_s",
                        "price_l",
                        "price_tank",
                        "lat",
                        "lon",
                        "lat_text",
                        "lon_text",
                        "favorite",
                        "mtsk",
                        "mtsk_id",
                        "is_open",
                        "opening_hours",
                        "timestamp"},
                null,
                null,
                null,
                null,
                order);
    }

    /**
     * True when any stored station has mtsk set to 1.
     */
    boolean hasMtsk() {
        Cursor cursor = db.query("RESULTS",
                new String[]{"_id"},
                "mtsk=1",
                null,
                null,
                null,
                null);

        boolean found = cursor.getCount() > 0;
        cursor.close();

        return found;
    }

    /**
     * Writing marked_delete 0 on every upsert is what keeps refreshed rows out of deleteMarked.
     * Example: after markAllDeleted, upserting a station with known coordinate text updates that
     * row and returns its existing id. New coordinates insert a row and return its id, or -1 if
     * the insert fails.
     */
    long upsert(String name, String address, long dist_m, long dist_s, float price_l, float price_tank,
                double lat, double lon, String lat_text, String lon_text, int favorite, int mtsk, String mtsk_id,
                int isopen, String opening_hours, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", address);
        values.put("dist_m", dist_m);
        values.put("dist_s", dist_s);
        values.put("price_l", price_l);
        values.put("price_tank", price_tank);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("lat_text", lat_text);
        values.put("lon_text", lon_text);
        values.put("favorite", favorite);
        values.put("mtsk", mtsk);
        values.put("mtsk_id", mtsk_id);
        values.put("is_open", isopen);
        values.put("opening_hours", opening_hours);
        values.put("timestamp", timestamp);
        values.put("marked_delete", 0);

        long rowid_ = findIdByCoords(lat_text, lon_text);

        if (rowid_ != -1L) {
            db.update("RESULTS", values,
                    "_id=" + rowid_,
                    null);
            return rowid_;
        } else {
            return db.insert("RESULTS",
                    null,
                    values);
        }
    }

    /**
     * Flags every row for deletion; returns false only when the table has no rows.
     */
    boolean markAllDeleted() {
        ContentValues values = new ContentValues();
        values.put("marked_delete", 1);

        return db.update("RESULTS", values, null, null) > 0;
    }

    /**
     * write picks a writable handle. Otherwise getReadableDatabase is used, which still gives a
     * writable one unless the database can only be opened read-only.
     */
    public ResultsDatabase open(boolean write) {
        if (null == helper)
            helper = new ResultsOpenHelper(context.getApplicationContext(), "data", null, 3);

        if (write)
            db = helper.getWritableDatabase();
        else
            db = helper.getReadableDatabase();

        return this;
    }

    /**
     * Closes only this instance's handle; the shared helper stays available for later opens.
     */
    void close() {
        if (db != null)
            db.close();
    }

    /**
     * Returns true if a row with this id existed and was updated.
     */
    boolean setFavorite(long id, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);

        return db.update("RESULTS", values, "_id=" + id, null) > 0;
    }

    private static class ResultsOpenHelper extends SQLiteOpenHelper {

        ResultsOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE RESULTS (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
                    "address TEXT, " +
                    "dist_m INTEGER, " +
                    "dist_s INTEGER, " +
                    "price_l REAL, " +
                    "price_tank REAL, " +
                    "lat REAL, " +
                    "lon REAL, " +
                    "lat_text TEXT, " +
                    "lon_text TEXT, " +
                    "favorite INTEGER, " +
                    "mtsk INTEGER, " +
                    "mtsk_id TEXT, " +
                    "is_open INTEGER, " +
                    "opening_hours TEXT, " +
                    "timestamp INTEGER, " +
                    "marked_delete INTEGER);");
            db.execSQL("CREATE INDEX ndx_lat_lon_text ON RESULTS(lat_text,lon_text);");
        }

        /**
         * Any version change drops the table, which discards all stored results.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS RESULTS");
            onCreate(db);
        }
    }
}
