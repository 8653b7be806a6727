/*
 * Keeps main categories and their subcategories in two SQLite tables of a database named CATEGORY.
 * insertOrUpdateCategories upserts each main category by ID and rewrites its subcategory rows,
 * while getMainCategories and getSubCategoriesByMainCategory read them back into Category objects
 * by column position. All three wrap their work in the private transaction helpers, which do
 * nothing on a read-only handle.
 */
package de.zenvatra.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.zenvatra.common.domain.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDatabaseHelper extends SQLiteOpenHelper {
    private static final String MAIN_CATEGORY_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS MAIN_CATEGORY (ID STRING PRIMARY KEY NOT NULL, " +
            "CONTENT TEXT,THUMB TEXT,THUMBNAME TEXT);";
    /**
     * Rows have no primary key, so one main ID may own many subcategory rows; MAIN_CAT_ID is
     * column 0 and the subcategory fields start at column 1.
     */
    private static final String SUB_CATEGORY_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS SUB_CATEGORY (MAIN_CAT_ID STRING KEY NOT NULL, " +
            "SUB_CAT_ID STRING KEY NOT NULL, " +
            "NAME TEXT,THUMB TEXT,THUMBNAME TEXT);";

    private static final String DELETE_ALL_FROM_MAIN_CATEGORY_TABLE = "" +
            "DELETE FROM MAIN_CATEGORY;";

    private static final String DELETE_ALL_FROM_SUB_CATEGORY_TABLE = "" +
            "DELETE FROM SUB_CATEGORY;";
    /**
     * These indexes serve the ID and MAIN_CAT_ID lookups that the upsert, delete and subcategory
     * queries filter on.
     */
    private static final String INDX_1 = "CREATE INDEX IF NOT EXISTS MAINCATINDEX1 ON MAIN_CATEGORY (ID);";
    private static final String INDX_2 = "CREATE INDEX IF NOT EXISTS SUBCATINDEX1 ON SUB_CATEGORY (MAIN_CAT_ID);";


    CategoryDatabaseHelper(final Context context) {
        super(context, "CATEGORY", null, 2);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(MAIN_CATEGORY_TABLE);
        db.execSQL(SUB_CATEGORY_TABLE);

        db.execSQL(INDX_1);
        db.execSQL(INDX_2);

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    //Handles multiple categories
    public List<String> insertOrUpdateCategories(final SQLiteDatabase db, final List<Category> categories) {
        // Main categories absent from the list stay in the table; only the listed ones are updated
        // or inserted, and all changes roll back together if any statement throws on a writable
        // handle.
        beginTransaction(db);
        Cursor c = null;

        try {
            for (Category okat : categories) {
                // The cursor from the previous iteration is closed before the variable is
                // reassigned, and the finally block closes the last one.
                if (c != null) {
                    c.close();
                }
                c = db.rawQuery("SELECT * FROM MAIN_CATEGORY WHERE ID = ?", new String[]{okat.getId()});
                // A row with this ID already exists, so its content and thumbnail fields are
                // overwritten instead of inserting a second row that the primary key would reject.
                if (c.getCount() > 0) {
                    db.execSQL("UPDATE MAIN_CATEGORY SET CONTENT = ?, THUMB = ?, THUMBNAME = ? " +
                                    "WHERE ID = ?",
                            new String[]{okat.getText(), okat.getThumb(), okat.getThumbname(), okat.getId()});
                } else {
                    db.execSQL("INSERT INTO MAIN_CATEGORY (ID, CONTENT, THUMB, THUMBNAME) values (?,?,?,?)",
                            new String[]{okat.getId(), okat.getText(), okat.getThumb(), okat.getThumbname()});
                }
                //Replace the UKATS of this OKAT
                db.execSQL("DELETE FROM SUB_CATEGORY WHERE MAIN_CAT_ID = ? ", new String[]{okat.getId()});
                // Subcategories are replaced rather than merged: if A had X and Z stored and now
                // arrives with X and Y, both old rows are deleted and A-X and A-Y are inserted, so
                // Z disappears; an empty list leaves A with none.
                for (Category subCat : okat.getUkat()) {
                    db.execSQL("INSERT INTO SUB_CATEGORY (MAIN_CAT_ID, SUB_CAT_ID, NAME, THUMB, THUMBNAME) values (?,?,?,?,?)",
                            new String[]{okat.getId(), subCat.getId(), subCat.getText(), subCat.getThumb(), subCat.getThumbname()});
                }
            }
            setTransactionSucessfull(db);
        } finally {
            if (c != null) {
                c.close();
            }
            endTransaction(db);
        }
        List<String> newRessources = new ArrayList<>();

        return newRessources;
    }



    public List<Category> getMainCategories(final SQLiteDatabase db) {
        List<Category> okats = new ArrayList<>();
        Cursor c = null;
        beginTransaction(db);

        try {
            // Indexes 0 to 3 follow the MAIN_CATEGORY column order of ID, CONTENT, THUMB,
            // THUMBNAME.
            c = db.rawQuery("SELECT * FROM MAIN_CATEGORY", null);
            if (c.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.setId(c.getString(0));
                    category.setText(c.getString(1));
                    category.setThumb(c.getString(2));
                    category.setThumbname(c.getString(3));
                    okats.add(category);
                } while (c.moveToNext());
            }

            setTransactionSucessfull(db);
        } finally {
            if (c != null) {
                c.close();
            }
            endTransaction(db);
        }
        return okats;
    }


    public List<Category> getSubCategoriesByMainCategory(final SQLiteDatabase db, final String mainCategoryId) {
        List<Category> categories = new ArrayList<>();
        Cursor c = null;
        beginTransaction(db);

        try {

            c = db.rawQuery("SELECT * FROM SUB_CATEGORY WHERE MAIN_CAT_ID = ?", new String[]{mainCategoryId});
            if (c.moveToFirst()) {
                do {
                    Category category = new Category();
                    // Index 0 holds the parent MAIN_CAT_ID, already known from the argument, so
                    // the Category is filled from index 1 onward; an unknown main ID yields an
                    // empty list.
                    category.setId(c.getString(1));
                    category.setText(c.getString(2));
                    category.setThumb(c.getString(3));
                    category.setThumbname(c.getString(4));
                    categories.add(category);

                } while (c.moveToNext());
            }

            setTransactionSucessfull(db);
        } finally {
            if (c != null) {
                c.close();
            }
            endTransaction(db);
        }
        return categories;
    }

    /**
     * Beginning, marking and ending must be called in this order on the same handle; ending
     * without the success mark discards the writes made since begin.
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
