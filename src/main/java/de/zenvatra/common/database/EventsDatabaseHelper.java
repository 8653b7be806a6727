/*
 * Keeps one EVENTS table holding an id, name, description and start text for each event, created
 * on first open at schema version 2. The write path wipes the table and inserts the given events
 * inside one transaction. The read path returns every row as an Event sorted by START. Both paths
 * wrap their work in transaction helpers that act only on writable handles, so a read-only
 * database is queried without a transaction.
 */
package de.zenvatra.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.zenvatra.common.domain.Event;

import java.util.ArrayList;
import java.util.List;

public class EventsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * getMapEventFromCursor reads SELECT * by column index in this order, so adding or reordering
     * columns shifts those indexes.
     */
    private static final String EVENTS_TABLE = "CREATE TABLE IF NOT EXISTS EVENTS " +
            "(ID TEXT NOT NULL," +
            "NAME TEXT," +
            "DESCRIPTION TEXT, " +
            "START TEXT" +
            ");";

    public EventsDatabaseHelper(Context context) {
        super(context, "EVENTS", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EVENTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<Event> getAllEvents(SQLiteDatabase db) {
        List<Event> events = new ArrayList<Event>();
        beginTransaction(db);
        // START is TEXT, so ascending order compares characters: "9" sorts after "10" unless start
        // values share a fixed-width format.
        Cursor cursor = db.rawQuery("SELECT * FROM EVENTS ORDER BY START ASC;", new String[]{});
        try {
            if (cursor.moveToFirst()) {
                do {
                    Event anEvent = getMapEventFromCursor(cursor);
                    events.add(anEvent);
                } while (cursor.moveToNext());
            }
            setTransactionSucessfull(db);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endTransaction(db);
        }
        return events;
    }

    private Event getMapEventFromCursor(Cursor cursor) {
        Event anEvent = new Event();
        anEvent.setId(cursor.getString(0));
        anEvent.setName(cursor.getString(1));
        anEvent.setDescription(cursor.getString(2));
        anEvent.setStartDate(cursor.getString(3));
        return anEvent;
    }

    /**
     * All three transaction helpers test the same read-only flag, so every transaction they begin
     * is also ended.
     */
    private void beginTransaction(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.beginTransaction();
        }
    }

    private void setTransactionSucessfull(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.setTransactionSuccessful();
        }
    }

    private void endTransaction(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row and then inserts the list in one transaction on a writable handle. If an
     * insert throws, success is never marked, so endTransaction also rolls back the delete. An
     * empty list leaves the table empty.
     */
    public void insertOrUpdateEvents(SQLiteDatabase db, List<Event> events) {
        beginTransaction(db);
        Cursor cursor = null;
        db.execSQL("DELETE FROM EVENTS", new String[]{});
        try {
            for (Event item : events) {
                db.execSQL("INSERT INTO EVENTS (ID, NAME, DESCRIPTION, START) values (?,?,?,?);",
                        new String[]{item.getId(), item.getName(), item.getDescription(),item.getStartDate()});
            }
            setTransactionSucessfull(db);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endTransaction(db);
        }
    }
}
