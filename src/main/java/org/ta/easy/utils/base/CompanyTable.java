/*
 * Defines the companies SQLite table, holding one row per srv_id with a text setting column, and
 * its content URI under the shared provider authority. onCreate and the upgrades to versions 13
 * and 21 all run the same CREATE TABLE IF NOT EXISTS statement.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

@SuppressWarnings({"unused", "ThisEscapeInObjectConstruction"})
public class CompanyTable extends SQLiteTableProvider {
    private static final String TAG = "CompaniesTable";
    public  static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    private static final String TRIGGER = "prevent_duplicate_keys";
    protected static final String TABLE_NAME = "companies";
    public  static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s",
                                                     AUTHORITY, TABLE_NAME));

    // srv_id is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid, and ROWID and ID
    // read the same value.
    public interface Columns{
        String ROWID = "rowid";
        String ID = "srv_id";
        String JSON = "setting";
    }

    // Builds a new array on each call, listing srv_id first and setting second.
    public static String[] getProjection(){
        return new String[]{ Columns.ID, Columns.JSON };
    }

    CompanyTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because srv_id is the primary key, a second insert with the same id fails with a
        // constraint error unless it uses a conflict clause.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                "[" + Columns.JSON + "] TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Chosen by newVersion alone; oldVersion is never consulted, and unlisted versions change
        // nothing.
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

            case 13:
            case 21:
                // IF NOT EXISTS keeps an existing companies table and its rows, and creates the
                // table only where it is missing.
                db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                        "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY," +
                        "[" + Columns.JSON + "] TEXT" +
                        ");");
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
