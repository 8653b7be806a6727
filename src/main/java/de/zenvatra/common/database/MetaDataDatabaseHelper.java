/*
 * Stores one integer hash as text in the single-column META_DATA table and reads it back as an
 * Integer. A write updates every row when any row exists and inserts only into an empty table, so
 * writes made here keep the table at one row.
 */
package de.zenvatra.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MetaDataDatabaseHelper extends SQLiteOpenHelper {

    private static final String META_DATA_TABLE = "CREATE TABLE IF NOT EXISTS META_DATA (" +
            "ID STRING PRIMARY KEY NOT NULL" +
            ");";


    MetaDataDatabaseHelper(Context context
                   ) {
        super(context, "META_DATA", null, 2);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(META_DATA_TABLE);

    }

    public void insertOrUpdateHash(SQLiteDatabase db, int hash) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM META_DATA;", new String[]{});
            if (cursor.getCount() > 0) {
                db.execSQL("UPDATE META_DATA SET ID = ?;", new String[]{hash + ""});
            } else {
                db.execSQL("INSERT INTO META_DATA (ID) values (?);", new String[]{hash + ""});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public Integer getLastSuccessFullHash(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM META_DATA;", new String[]{});
            // An empty table means no hash was saved, so null is returned rather than reading a
            // value.
            if (cursor.getCount() <= 0) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            String hash = cursor.getString(0);
            // The hash was written as hash + "", so -42 is stored as "-42" and parsed back to -42;
            // non-numeric text would throw NumberFormatException.
            return Integer.valueOf(hash);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
