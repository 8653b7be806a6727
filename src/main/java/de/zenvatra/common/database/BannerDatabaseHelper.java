/*
 * Stores banners in a local SQLite database and hands back one chosen at random.
 * insertOrUpdateBanner replaces the whole table with the given list, while getRandomBanner reads
 * the rows, optionally filtered by type, into Banner objects and picks one after shuffling. Both
 * run their statements between the private begin, mark-successful and end helpers, which only open
 * a transaction on a writable handle.
 */
package de.zenvatra.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.zenvatra.common.domain.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BannerDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Column order here fixes the cursor indexes 0 to 5 that getRandomBanner reads after SELECT *.
     */
    private static final String BANNER_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS BANNER (ID STRING PRIMARY KEY NOT NULL, " +
            "IMAGE TEXT, IMAGENAME TEXT, TYP TEXT, CUSTOMER TEXT, LINK TEXT);";


    BannerDatabaseHelper(final Context context) {
        // Version 2 is handed to SQLiteOpenHelper, which calls onCreate for a new database file
        // and onUpgrade when it finds an older stored version.
        super(context, "BANNER", null, 2);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(BANNER_TABLE);
    }


    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    public List<String> insertOrUpdateBanner(final SQLiteDatabase db, final List<Banner> banner) {
        beginTransaction(db);
        Cursor c = null;
        List<String> newRessources = new ArrayList<>();
        // The delete runs after the transaction begins, so if any insert throws, for example on
        // two banners sharing an ID, the transaction ends without the success mark and the old
        // rows come back.
        db.execSQL("DELETE FROM BANNER", new String[0]);

        try {
            for (Banner item : banner) {
                //no duplicates, wir haben ja alles gelöscht.
                db.execSQL("INSERT INTO BANNER (ID, IMAGE, IMAGENAME, TYP, CUSTOMER, LINK) values (?,?,?,?,?,?);"
                        , new String[]{item.getId(), item.getImage(), item.getImageName(), item.getType(),
                                item.getCustomer(), item.getLink()});
            }
            setTransactionSucessfull(db);
        } finally {
            if (c != null) {
                c.close();
            }
            endTransaction(db);
        }
        return newRessources;
    }

    public Banner getRandomBanner(final SQLiteDatabase db, final String bannerType) {
        final List<Banner> banners = new ArrayList<>();
        beginTransaction(db);

        Cursor cursor;
        // A null type reads every banner instead of filtering by TYP.
        if (bannerType != null) {
            cursor = db.rawQuery("SELECT * FROM BANNER WHERE TYP = ?;", new String[]{bannerType});
        } else {
            cursor = db.rawQuery("SELECT * FROM BANNER;", new String[0]);
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    Banner aBanner = new Banner();
                    aBanner.setId(cursor.getString(0));
                    aBanner.setImage(cursor.getString(1));
                    aBanner.setImageName(cursor.getString(2));
                    aBanner.setType(cursor.getString(3));
                    aBanner.setCustomer(cursor.getString(4));
                    aBanner.setLink(cursor.getString(5));
                    banners.add(aBanner);
                } while (cursor.moveToNext());
            }
            setTransactionSucessfull(db);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endTransaction(db);
        }
        Banner banner = null;
        // With an empty result the method returns null; otherwise shuffling with a fresh
        // time-based seed and taking the first element gives each matching row the same chance, so
        // with three banners each comes back with probability one third.
        if (banners.size() > 0) {
            long seed = System.nanoTime();
            Collections.shuffle(banners, new Random(seed));
            banner = banners.get(0);
        }
        return banner;
    }

    /**
     * Read-only handles skip the transaction calls entirely; on a writable handle, ending without
     * the success mark rolls back everything since begin.
     */
    private void beginTransaction(final SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.beginTransaction();
        }
    }

    private void setTransactionSucessfull(final SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.setTransactionSuccessful();
        }
    }

    private void endTransaction(final SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.endTransaction();
        }
    }
}
