/*
 * Defines the services table: its column names, content URI, creation statement and upgrade steps,
 * which at most log a message and never alter the table. SQLiteContentProvider calls onCreate and
 * onUpgrade through its helper and uses getBaseUri for change notifications.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public final class ServicesTable extends SQLiteTableProvider {
	private static final String TAG = "ServicesTable";
	private static final String TRIGGER="prevent_duplicate_keys";
	public static final String AUTHORITY = "taxi.carlisle.provider";

	protected static final String TABLE_NAME = "services";
	public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
	
	static public interface Columns{
		public static final String ROWID = "rowid";
		public static final String ID = "srv_id"; 
		public static final String PROTOCOL = "web"; 
		public static final String IP = "srv_ip"; 
		public static final String FORMAT = "srv_f"; //data format
		public static final String DETAIL = "srv_info";   
	}
	public static String getTableName(){
		return TABLE_NAME;
	}
	ServicesTable(){
		super(TABLE_NAME,true);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes a second call do nothing when the table is present; srv_id, declared
		// INTEGER PRIMARY KEY, becomes SQLite's alias for rowid.
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
			+ "[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
			+ "[" + Columns.PROTOCOL + "] CHAR (8) NOT NULL," 
			+ "[" + Columns.IP + "] TEXT NOT NULL,"
			+ "[" + Columns.FORMAT + "] CHAR(5) NOT NULL,"
			+ "[" + Columns.DETAIL + "] CHAR(6) NOT NULL"
			+ ");"
		);
	}
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int toVer) {
		// Every step leaves the schema as created; only a step to version 2 or below writes a log
		// line.
		switch(toVer){
			case 2:
				Log.i(TAG, "Database version 2 or less is not updatable.");
			break;
			case 1:
			case 0:
				Log.i(TAG, "Database version 1 or less is not updatable.");
			break;
		}
    }
	@Override
	public Uri getBaseUri() {
		return CONTENT_URI;
	}
}
