/*
 * Stores favourite stations as latitude and longitude text pairs in a FAVORITES table of a local
 * SQLite database named favorites. open must run before any other method, because it creates the
 * helper and the writable handle they all use. close releases the helper.
 */
package com.jalvotec.billigtankenlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FavoritesDatabase {

    private FavoritesOpenHelper helper;
    private final Context context;
    private SQLiteDatabase db;

    FavoritesDatabase(Context context) {
        this.context = context;
    }

    void close() {
        helper.close();
    }

    /**
     * Deletes every row whose coordinate text matches exactly and returns true if at least one row
     * was removed.
     */
    boolean removeFavorite(String latText, String lonText) {
        return db.delete("FAVORITES",
                "lat_text=? AND lon_text=?",
                new String[]{latText, lonText}) > 0;
    }

    /**
     * Returns all favourites in no defined order; the caller owns the cursor and must close it.
     */
    Cursor queryAll() {
        return db.query("FAVORITES",
                new String[]{
                        "_id",
                        "lat_text", "lon_text"},
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * No check is made for an existing pair, so repeated calls add duplicate rows. Returns the new
     * row id, or -1 when the insert fails.
     */
    long addFavorite(String latText, String lonText) {
        ContentValues values = new ContentValues();

        values.put("lat_text", latText);
        values.put("lon_text", lonText);

        return db.insert("FAVORITES", null, values);
    }

    public FavoritesDatabase open() {
        helper = new FavoritesOpenHelper(context, "favorites", null, 1);
        db = helper.getWritableDatabase();

        return this;
    }

    private static class FavoritesOpenHelper extends SQLiteOpenHelper {
        FavoritesOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE FAVORITES (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "lat_text TEXT, " +
                    "lon_text TEXT);");
            db.execSQL("CREATE INDEX ndx_lat_lon_text ON FAVORITES(lat_text,lon_text);");
        }

        /**
         * Any version change drops the table, so stored favourites are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS FAVORITES");
            onCreate(db);
        }
    }
}
