/*
 * Checks, under Robolectric, that the package's launcher intent resolves to WidAnd and that
 * starting it leaves the event store on disk, holding the event table at the helper's current
 * schema version.
 */
package com.veldafen.wid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WidAndTest {

    @Test
    public void startCreatesEventStore() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WidAnd.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name);

        // setup drives the activity through create, start and resume, so onCreate runs before the
        // store is inspected.
        WidAnd app = Robolectric.buildActivity(WidAnd.class, launch).setup().get();

        File store = app.getDatabasePath(WidDbHelper.DATABASE_NAME);
        assertTrue(store.exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The file is read directly, so the check sees only what starting the activity wrote; one
        // matching sqlite_master row means the event table exists.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {WidDbHelper.EventEntry.TABLE_NAME});
        assertEquals(1, c.getCount());
        assertEquals(WidDbHelper.DATABASE_VERSION, db.getVersion());
        c.close();
        db.close();
    }

}
