/*
 * Exercises the event store helper on a database created by starting WidAnd. Tests insert through
 * addEntry, then read stored rows back by raw SQL in _id order to check insertion time, duration,
 * JSON, the date window used by reads and deletes, clearing, and version changes.
 */
package com.veldafen.wid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidDbHelperTest {

    private WidAnd app;
    private WidDbHelper store;

    @Before
    public void start() {
        app = Robolectric.buildActivity(WidAnd.class).setup().get();
        store = new WidDbHelper(app);
    }

    /** Stored rows in insertion order: {date, duration, data}. */
    private List<Object[]> rows() {
        Cursor c = store.getReadableDatabase().rawQuery("SELECT date, duration, data FROM event ORDER BY _id", null);
        List<Object[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(new Object[] {c.getLong(0), c.getLong(1), c.getString(2)});
        }
        c.close();
        return rows;
    }

    /** Four events, the third one short, each stored at a later millisecond than the one before. */
    private List<Object[]> addFour() throws InterruptedException {
        for (String name : new String[] {"a", "b", "c", "d"}) {
            // Durations are end minus begin: 1000, 1000, 999, 1000, so only c falls below a
            // minimum of 1000.
            store.addEntry(0, name.equals("c") ? 999 : 1000, "app", "name", name);
            // The pause keeps every insertion date distinct, which the window tests rely on to
            // pick rows by date.
            Thread.sleep(2);
        }
        return rows();
    }

    @Test
    public void addEntryStoresInsertionTimeDurationAndJson() {
        long before = System.currentTimeMillis();
        store.addEntry(1000, 4500, "app", "name", "x");
        long after = System.currentTimeMillis();

        Object[] row = rows().get(0);
        long date = (Long) row[0];
        assertTrue(date >= before && date <= after);
        // Stored duration is end minus begin: 4500 - 1000 = 3500.
        assertEquals(3500L, row[1]);
        assertEquals(WidUtils.toJSON(1000, 4500, "app", "name", "x"), row[2]);
    }

    @Test
    public void getEntriesReadsWindowSkipsShortAndSeparates() throws InterruptedException {
        List<Object[]> rows = addFour();
        long first = (Long) rows.get(0)[0];
        long last = (Long) rows.get(3)[0];

        StringBuilder json = new StringBuilder();
        store.getEntries(first, last, 1000, json);
        // The window excludes its start and includes its end: a (date == first) is left out, d
        // (date == last) kept, c dropped for being under 1000; entries are joined by a comma and
        // newline.
        assertEquals(rows.get(1)[2] + ",\n" + rows.get(3)[2], json.toString());

        json = new StringBuilder("[");
        store.getEntries(first, last - 1, 0, json);
        // A non-empty builder gets a comma before the first entry; minimum 0 keeps c, and last - 1
        // shuts out d.
        assertEquals("[," + rows.get(1)[2] + ",\n" + rows.get(2)[2], json.toString());
    }

    @Test
    public void deleteEntriesRemovesWindowShortOnesIncluded() throws InterruptedException {
        List<Object[]> rows = addFour();
        // The same window rule applies with no minimum: b and c go, c despite its 999 duration,
        // leaving a and d.
        store.deleteEntries((Long) rows.get(0)[0], (Long) rows.get(2)[0]);

        List<Object[]> left = rows();
        assertEquals(2, left.size());
        assertEquals(rows.get(0)[2], left.get(0)[2]);
        assertEquals(rows.get(3)[2], left.get(1)[2]);
    }

    @Test
    public void deleteAllEntriesEmptiesStore() throws InterruptedException {
        addFour();
        store.deleteAllEntries();
        assertEquals(0, rows().size());
    }

    @Test
    public void versionChangeDropsAndRecreatesStore() {
        for (int found : new int[] {WidDbHelper.DATABASE_VERSION - 1, WidDbHelper.DATABASE_VERSION + 1}) {
            store.addEntry(0, 1000, "app");
            store.getWritableDatabase().setVersion(found);
            store.close();

            store = new WidDbHelper(app);
            SQLiteDatabase db = store.getWritableDatabase();
            assertEquals(WidDbHelper.DATABASE_VERSION, db.getVersion());
            // Whether the stored version was lower or higher, reopening gives the current version
            // with the earlier row gone, so either change drops data rather than migrating it.
            assertEquals(0, rows().size());
        }
    }

}
