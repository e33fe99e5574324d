/*
 * Defines the settings table, one row per val key holding a title text value, with its content URI
 * and the schema changes applied as the database version is stepped up. getProjection selects only
 * the title column. Its onUpgrade relies on switch fall-through between cases.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * класс таблицы настроек
 */
public class SettingsTable extends SQLiteTableProvider {
	@SuppressWarnings("unused")
	private static final String TAG = "SettingsTable";
	private static final String TRIGGER="prevent_duplicate_keys";
	public static final String AUTHORITY = "taxi.carlisle.provider";

	protected static final String TABLE_NAME = "settings";
	public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
	
	static public interface Columns{
		public static final String ROWID = "rowid";
		//ДЛЯ СОВМЕСТИМОСТИ БД: в старой версии использовалось как идентификатор
		@Deprecated 
		public static final String ID = "srv_id";
		public static final String TYPE = "val";
		public static final String JSON = "title";   
	}
	public static String getTableName(){
		return TABLE_NAME;
	}
	public static String[] getProjection(){
		return new String[]{Columns.JSON};
	}
	SettingsTable(){
		super(TABLE_NAME,true);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// val is UNIQUE and NOT NULL, so a second row with the same key is rejected; title may be
		// null.
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
			+ "[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE,"
			+ "[" + Columns.JSON + "] TEXT"  
			+ ");"
		);
	}
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int toVer) {
		// Two places have no break: a step to 9 drops the table, recreates it with srv_id, then
		// continues into case 11 and rebuilds it again without srv_id; steps to 0 or 1 log and
		// continue into case 7. For example, going from 8 to 23 passes 9, 10, 11 and onward; steps
		// 9 and 11 each drop the table, losing stored settings, and the other steps leave it
		// alone.
		switch(toVer){
			case 9:
				db.execSQL("DROP TABLE "+TABLE_NAME+";");
				db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("  
						+ "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE,"
						+ "[" + Columns.TYPE + "] CHAR (10) NOT NULL ,"
						+ "[" + Columns.JSON + "] TEXT"
						+ ");"
					);
			case 11:
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME+";");
				db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
						+ "[" + Columns.TYPE + "] CHAR (10) NOT NULL UNIQUE,"
						+ "[" + Columns.JSON + "] TEXT"
						+ ");"
					);
				break;
			case 1:
			case 0:
				Log.i(TAG, "Database version 1 or less is not updatable.");
			// Creates the older srv_id layout only if no settings table exists yet; an existing
			// table is left as it is.
			case 7:
				db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("  
				+ "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE," //ROWID!
				+ "[" + Columns.JSON + "] TEXT"
				+ ");"
			);
		}
    }
	@Override
	public Uri getBaseUri() {
		return CONTENT_URI;
	}
}
