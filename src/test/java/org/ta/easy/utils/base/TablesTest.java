/*
 * Exercises the table Uris through the ContentResolver. It covers storing, reading with a
 * selection and projection, updating and deleting. It also checks that a duplicate key is refused,
 * that a bulk batch with one bad row is refused, and the MIME type of each table. The static row
 * builders are shared with the other tests in this package.
 */
package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a complete services row. The IP is made from the id, e.g. id 2 gives srv2.example, so
     * rows can be told apart.
     */
    static ContentValues service(int id) {
        ContentValues v = new ContentValues();
        v.put(ServicesTable.Columns.ID, id);
        v.put(ServicesTable.Columns.PROTOCOL, "https");
        v.put(ServicesTable.Columns.IP, "srv" + id + ".example");
        v.put(ServicesTable.Columns.FORMAT, "json");
        v.put(ServicesTable.Columns.DETAIL, "main");
        return v;
    }

    static ContentValues user(int id) {
        ContentValues v = new ContentValues();
        v.put(UserTable.Columns.ID, id);
        v.put(UserTable.Columns.FNAME, "Ann");
        v.put(UserTable.Columns.PHONE, "+441228000000");
        return v;
    }

    /**
     * The JSON may be null, which the settings table accepts.
     */
    static ContentValues setting(String key, String json) {
        ContentValues v = new ContentValues();
        v.put(SettingsTable.Columns.TYPE, key);
        v.put(SettingsTable.Columns.JSON, json);
        return v;
    }

    /**
     * Returns the IPs of all service rows, ordered by id and joined by single spaces.
     */
    private String ips() {
        StringBuilder out = new StringBuilder();
        try (Cursor c = resolver.query(ServicesTable.CONTENT_URI, null, null, null, ServicesTable.Columns.ID)) {
            while (c.moveToNext()) {
                out.append(c.getString(c.getColumnIndexOrThrow(ServicesTable.Columns.IP))).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void rowsAreStoredReadChangedAndRemoved() {
        // bulkInsert returns the number of rows stored.
        assertEquals(2, resolver.bulkInsert(ServicesTable.CONTENT_URI,
                new ContentValues[]{service(1), service(2)}));
        resolver.insert(SettingsTable.CONTENT_URI, setting("lang", "{\"v\":\"en\"}"));
        ContentValues company = new ContentValues();
        company.put(CompanyTable.Columns.ID, 7);
        company.put(CompanyTable.Columns.JSON, "{}");
        resolver.insert(CompanyTable.CONTENT_URI, company);

        try (Cursor c = resolver.query(SettingsTable.CONTENT_URI, SettingsTable.getProjection(),
                SettingsTable.Columns.TYPE + "=?", new String[]{"lang"}, null)) {
            assertTrue(c.moveToFirst());
            // The first projected settings column holds the JSON.
            assertEquals("{\"v\":\"en\"}", c.getString(0));
        }
        try (Cursor c = resolver.query(CompanyTable.CONTENT_URI, CompanyTable.getProjection(), null, null, null)) {
            assertTrue(c.moveToFirst());
            // For the company table the first projected column is the id.
            assertEquals(7, c.getInt(0));
        }

        ContentValues change = new ContentValues();
        change.put(ServicesTable.Columns.IP, "c.example");
        assertEquals(1, resolver.update(ServicesTable.CONTENT_URI, change, ServicesTable.Columns.ID + "=?", new String[]{"2"}));
        assertEquals(1, resolver.delete(ServicesTable.CONTENT_URI, ServicesTable.Columns.ID + "=?", new String[]{"1"}));
        // Row 1 is gone and row 2 has its new IP, so only one address is left.
        assertEquals("c.example", ips());

        // A duplicate key is refused; the stored row stays as it was.
        ContentValues duplicate = service(2);
        duplicate.put(ServicesTable.Columns.IP, "d.example");
        // The resolver does not throw here; the refusal shows only in the unchanged data.
        resolver.insert(ServicesTable.CONTENT_URI, duplicate);
        assertEquals("c.example", ips());
    }

    @Test
    public void bulkInsertKeepsNoRowWhenOneIsRefused() {
        ContentValues noTime = new ContentValues();
        noTime.put(MessagesTable.Columns.MESSAGE, "late");
        ContentValues ok = new ContentValues();
        ok.put(MessagesTable.Columns.MESSAGE, "hello");
        // TIME is set here and left out of noTime, and the table refuses a message without it.
        ok.put(MessagesTable.Columns.TIME, 100);

        // The good row goes in first and is rolled back when noTime is refused, so the call
        // reports 0 and the table stays empty.
        assertEquals(0, resolver.bulkInsert(MessagesTable.CONTENT_URI, new ContentValues[]{ok, noTime}));
        try (Cursor c = resolver.query(MessagesTable.CONTENT_URI, MessagesTable.getProjection(), null, null, null)) {
            assertFalse(c.moveToFirst());
        }
    }

    @Test
    public void eachTableHasItsMimeType() {
        // The services type is checked as a literal string, and the others against the provider's
        // constants.
        assertEquals("vnd.android.cursor.dir/vnd.taxi.carlisle.provider.services", resolver.getType(ServicesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.USERS_MIME_TYPE, resolver.getType(UserTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.MESSAGES_MIME_TYPE, resolver.getType(MessagesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.SETTINGS_MIME_TYPE, resolver.getType(SettingsTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.COMPANY_MIME_TYPE, resolver.getType(CompanyTable.CONTENT_URI));
    }
}
