/*
 * Defines an SQLite view named authority that joins the services and user tables on srv_id,
 * together with a content URI for it under the provider authority shared with the other tables.
 * onCreate builds the view, and onUpgrade rebuilds it only when the new database version is 11.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

@SuppressWarnings({"unused", "ThisEscapeInObjectConstruction"})
public class AuthorityView extends SQLiteTableProvider {
    private static final String        TAG = "AuthorityView";
    public  static final String  AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    protected static final String TABLE_NAME = "authority";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    // Every name except ROWID matches a column that the view selects.
    public interface Columns{
        String ROWID = "rowid";
        String ID = "srv_id";
        String PROTOCOL = "web";
        String IP = "srv_ip";
        String FORMAT = "srv_f";
        String DETAIL = "srv_info";
        String FNAME = "fname";
        String LNAME = "lname";
        String EMAIL = "email";
        String PHONE = "phone";
        String CODE = "code";
    }

    AuthorityView() {
        super(TABLE_NAME, false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // a.srv_id is qualified because both joined tables have a srv_id column. The inner join
        // leaves out services with no user row and repeats a service once for each matching user
        // row.
        db.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME
                + " AS SELECT a.srv_id, web, srv_ip, srv_f, srv_info, fname, lname, email, phone, code"
                + " FROM services as a INNER JOIN user as b ON a.srv_id = b.srv_id;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only newVersion selects the branch and oldVersion is ignored; a version with no case
        // leaves the view as it is.
        switch (newVersion){
            default:
                break;

            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 11:
                // Dropping first lets the new definition replace an existing view, which CREATE
                // VIEW IF NOT EXISTS alone would keep. A view stores no rows, so nothing is lost.
                db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE VIEW IF NOT EXISTS " + TABLE_NAME
                        + " AS SELECT a.srv_id, web, srv_ip, srv_f, srv_info, fname, lname, email, phone, code"
                        + " FROM services as a INNER JOIN user as b ON a.srv_id = b.srv_id;");
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    public static String getTableName(){
        return TABLE_NAME;
    }
}
