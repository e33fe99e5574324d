/*
 * Checks the authority view through the ContentResolver. The view lists only services whose id
 * matches a stored user, with columns from both tables, and it refuses every write and any Uri the
 * provider does not know.
 */
package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorityViewTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servicesJoinedWithTheirUser() {
        // There are services 1 and 2 but only user 2, so the join should yield a single row.
        resolver.bulkInsert(ServicesTable.CONTENT_URI, new ContentValues[]{TablesTest.service(1), TablesTest.service(2)});
        resolver.insert(UserTable.CONTENT_URI, TablesTest.user(2));

        try (Cursor c = resolver.query(AuthorityView.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndexOrThrow(AuthorityView.Columns.ID)));
            // The IP comes from the service row, while the name and phone come from the user row.
            assertEquals("srv2.example", c.getString(c.getColumnIndexOrThrow(AuthorityView.Columns.IP)));
            assertEquals("Ann", c.getString(c.getColumnIndexOrThrow(AuthorityView.Columns.FNAME)));
            assertEquals("+441228000000", c.getString(c.getColumnIndexOrThrow(AuthorityView.Columns.PHONE)));
        }
        // The view has its own MIME type, separate from the tables it joins.
        assertEquals(SQLiteContentProvider.AUTHORITY_MIME_TYPE, resolver.getType(AuthorityView.CONTENT_URI));
    }

    /**
     * Each refused write is expected to raise an SQLiteException whose message names the action
     * exactly as written here.
     */
    private static void assertRefused(String action, ThrowingRunnable write) {
        SQLiteException e = assertThrows(SQLiteException.class, write);
        assertEquals("The action '" + action + "' is unacceptable on authority", e.getMessage());
    }

    @Test
    public void writesOnTheViewAreRefused() {
        final ContentValues row = TablesTest.user(1);
        assertRefused("insert", () -> resolver.insert(AuthorityView.CONTENT_URI, row));
        // bulkInsert is refused under its own name rather than as a series of inserts.
        assertRefused("bulkInsert", () -> resolver.bulkInsert(AuthorityView.CONTENT_URI, new ContentValues[]{row}));
        assertRefused("update", () -> resolver.update(AuthorityView.CONTENT_URI, row, null, null));
        assertRefused("delete", () -> resolver.delete(AuthorityView.CONTENT_URI, null, null));
    }

    @Test
    public void unknownUriIsRefused() {
        // Same authority, but with a path that no table serves.
        final Uri unknown = Uri.parse("content://" + SQLiteContentProvider.AUTHORITY + "/drivers");
        SQLiteException e = assertThrows(SQLiteException.class, () -> resolver.query(unknown, null, null, null, null));
        assertTrue(e.getMessage().startsWith("Unknown URI"));
        // getType signals an unknown Uri with IllegalStateException, unlike query.
        assertThrows(IllegalStateException.class, () -> resolver.getType(unknown));
    }
}
