/*
 * Checks how the provider opens taxiadmin.db. With no file it creates one at version 23. An older
 * file written here directly is upgraded step by step to 23.
 */
package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseVersionTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The test writes this file directly before the first resolver call, so the provider finds an
     * existing file.
     */
    private final File file = RuntimeEnvironment.getApplication().getDatabasePath("taxiadmin.db");

    private int rows(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private int version() {
        // Opened read-only after a resolver call has made the provider create or upgrade the file,
        // which must exist by then.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return db.getVersion();
        } finally {
            db.close();
        }
    }

    private SQLiteDatabase oldDatabaseWithASetting() {
        // The databases directory may not exist yet in a new app.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        new SettingsTable().onCreate(old);
        old.insert(SettingsTable.getTableName(), null, TablesTest.setting("lang", null));
        return old;
    }

    @Test
    public void firstUseCreatesTheDatabase() {
        assertEquals(0, rows(MessagesTable.CONTENT_URI));
        assertEquals(23, version());
    }

    @Test
    public void olderDatabaseIsUpgradedStepByStep() {
        SQLiteDatabase old = oldDatabaseWithASetting();
        new ServicesTable().onCreate(old);
        new UserTable().onCreate(old);
        old.insert(ServicesTable.getTableName(), null, TablesTest.service(5));
        old.insert(UserTable.getTableName(), null, TablesTest.user(5));
        // Version 10 makes the provider's first open run every upgrade step from there.
        old.setVersion(10);
        old.close();

        // From version 10 the service row survives, but users, settings and company end up empty.
        // The view lists the service again once user 5 is stored anew.
        assertEquals(1, rows(ServicesTable.CONTENT_URI));
        assertEquals(23, version());
        assertEquals(0, rows(UserTable.CONTENT_URI));
        assertEquals(0, rows(SettingsTable.CONTENT_URI));
        assertEquals(0, rows(CompanyTable.CONTENT_URI));
        assertEquals(0, rows(AuthorityView.CONTENT_URI));

        resolver.insert(UserTable.CONTENT_URI, TablesTest.user(5));
        assertEquals(1, rows(AuthorityView.CONTENT_URI));
    }

    @Test
    public void upgradeSkipsTheStepOfTheStartingVersion() {
        SQLiteDatabase old = oldDatabaseWithASetting();
        // From version 11 the settings table is left alone, so the 'lang' row survives.
        old.setVersion(11);
        old.close();

        assertEquals(1, rows(SettingsTable.CONTENT_URI));
        assertEquals(23, version());
    }
}
