/*
 * Stores timestamped event records in one SQLite table and reads or deletes them by storage-time
 * range. addEntry turns an event into JSON text through WidUtils.toJSON and inserts it with the
 * current time and its duration. getEntries appends matching rows' JSON to a caller's
 * StringBuilder, and the delete methods remove rows by the same range rule or all at once. Any
 * schema version change, up or down, drops the table and recreates it, so stored events are lost.
 */
package com.veldafen.wid.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Date;

/**
 * Manage event storage in local database.
 *
 */
public class WidDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "widand.db";
    private SharedPreferences config;

    /**
     * SQLiteOpenHelper only opens or creates the database file on the first getWritableDatabase or
     * getReadableDatabase call, not here.
     */
    public WidDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        config = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("Wid WidDbHelper" , "onCreate");
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Wid WidDbHelper" , "onUpgrade");
        // discard the data and start over
        db.execSQL(SQL_DELETE_ENTRIES);
        // Recreating straight after the drop leaves an empty table with the current schema.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Wid WidDbHelper" , "onDowngrade");
        // Downgrades take the same drop-and-recreate path, so any version mismatch empties the
        // table.
        onUpgrade(db, oldVersion, newVersion);
    }

    /* Inner class that defines the table contents */
    public static abstract class EventEntry implements BaseColumns {
        public static final String TABLE_NAME = "event";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_DATA = "data";
    }

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    /**
     * Dates are stored as INTEGER millisecond values, the same SQL type as durations.
     */
    private static final String DATE_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + EventEntry.TABLE_NAME + " (" +
        EventEntry._ID + " INTEGER PRIMARY KEY" +
        COMMA_SEP +
        EventEntry.COLUMN_NAME_DATE + DATE_TYPE +
        COMMA_SEP +
        EventEntry.COLUMN_NAME_DURATION + INT_TYPE +
        COMMA_SEP +
        EventEntry.COLUMN_NAME_DATA + TEXT_TYPE +
        " )";

    private static final String SQL_DELETE_ENTRIES =
        "DROP TABLE IF EXISTS " + EventEntry.TABLE_NAME;

    public void addEntry(long dateBegin, long dateEnd, String type, Object... values) {
        // The stored date is the insertion time, not dateBegin, so later range queries and deletes
        // match on when the row was written.
        long now = System.currentTimeMillis();
        // A plain difference, e.g. begin 5000 and end 65000 give 60000, which the log shows as 60
        // s through integer division.
        long duration = dateEnd - dateBegin;
        String data = WidUtils.toJSON(dateBegin, dateEnd, type, values);

        Log.i("Wid WidDbHelper" , String.format("addEntry at %s for %s s event '%s'", new Date(), duration/1000, data));

        SQLiteDatabase db = getWritableDatabase();

        ContentValues item = new ContentValues();
        item.put(EventEntry.COLUMN_NAME_DATE, now);
        item.put(EventEntry.COLUMN_NAME_DURATION, duration);
        item.put(EventEntry.COLUMN_NAME_DATA, data);

        db.insert(EventEntry.TABLE_NAME, null, item);
    }

    // get data for specified date range (begin to end). Insert it to current
    // json buffer on end. Data with a duration smaller than minTime are skipped
    public void getEntries(long dateBegin, long dateEnd, long minTime, StringBuilder json) {
        Log.i("Wid WidDbHelper" , "getEntries");
        SQLiteDatabase db = getReadableDatabase();

        String projection[] = {
            EventEntry.COLUMN_NAME_DURATION,
            EventEntry.COLUMN_NAME_DATA
        };

        // The range is half-open: with begin 1000 and end 2000 a row dated 2000 matches but one
        // dated 1000 does not, so back-to-back ranges never return a row twice.
        String selection = EventEntry.COLUMN_NAME_DATE + " > ? AND " +
                EventEntry.COLUMN_NAME_DATE + "<= ?";

        String selectionArgs[] = {
            String.valueOf(dateBegin), String.valueOf(dateEnd)
        };

        // Ascending order keeps the appended JSON items in the order they were stored.
        String sortOrder = EventEntry.COLUMN_NAME_DATE + " ASC";

        Cursor c = db.query(EventEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);

        String sep = "";
        // A leading comma is added only when the buffer already has content, so new items continue
        // an existing list; later items are separated by a comma and newline.
        if (json.length() > 0) {
            sep = ",";
        }
        // With no matching rows the cursor is already past the end, and json is left unchanged.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            long duration = c.getLong(0);
            String data = c.getString(1);
            // minTime is compared with the stored duration, so it uses the same units.
            if (duration >= minTime) {
                json.append(sep).append(data);
                sep = ",\n";
            }
            c.moveToNext();
        }
        c.close();
    }

    public void deleteEntries(long dateBegin, long dateEnd) {
        Log.i("Wid WidDbHelper" , "deleteEntries");
        SQLiteDatabase db = getWritableDatabase();

        // The same half-open range as getEntries, so deleting with the bounds just read removes
        // those rows, including ones skipped for being shorter than minTime.
        String selection = EventEntry.COLUMN_NAME_DATE + " > ? AND " +
                EventEntry.COLUMN_NAME_DATE + "<= ?";
        String selectionArgs[] = {
            String.valueOf(dateBegin), String.valueOf(dateEnd)
        };
        db.delete(EventEntry.TABLE_NAME, selection, selectionArgs);
    }

    public void deleteAllEntries() {
        Log.i("Wid WidDbHelper" , "deleteAllEntries");
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row while keeping the table.
        db.delete(EventEntry.TABLE_NAME, null, null);
    }

}
