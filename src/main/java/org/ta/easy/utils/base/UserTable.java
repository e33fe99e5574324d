/*
 * Defines the single-user table holding name fields, email, phone, code, token and a picture blob,
 * together with its content URI and upgrade steps. SQLiteContentProvider creates it through
 * onCreate and calls onUpgrade once for each version step. getProjection names seven of the
 * columns for reads.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * класс таблицы пользователя
 */
public class UserTable extends SQLiteTableProvider {
	@SuppressWarnings("unused")
	private static final String TAG = "UserTable";
	private static final String TRIGGER="prevent_duplicate_keys";
	public static final String AUTHORITY = "taxi.carlisle.provider";

	protected static final String TABLE_NAME = "user";
	public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
	
	static public interface Columns{
		public static final String ROWID = "rowid";
		public static final String ID = "srv_id";
	    public static final String PHONE = "phone";
	    public static final String CODE = "code";
	    public static final String TOKEN = "token";
	    public static final String FNAME = "fname";
	    public static final String LNAME = "lname";
	    public static final String MNAME = "mname";
	    public static final String EMAIL = "email";
	    public static final String PICTURE = "ava";//фотка пользователя
	}
	public static String getTableName(){
		return TABLE_NAME;
	}
	/**
	 * Leaves out srv_id and the ava picture blob, so a cursor built with it carries only these
	 * seven columns in this order.
	 */
	public static String[] getProjection(){
		return new String[]{Columns.PHONE,Columns.CODE,Columns.TOKEN,
				Columns.FNAME,Columns.LNAME,Columns.MNAME,Columns.EMAIL};
	}
	UserTable(){
		super(TABLE_NAME,true);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// phone is the only NOT NULL column besides srv_id, so an insert without a phone fails;
		// srv_id, as INTEGER PRIMARY KEY, aliases rowid.
		db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
			+"[" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
			+"[" + Columns.FNAME + "] TEXT,"
			+"[" + Columns.LNAME + "] TEXT,"
			+"[" + Columns.MNAME + "] TEXT,"	        
			+"[" + Columns.EMAIL + "] TEXT,"
			+"[" + Columns.PHONE + "] TEXT NOT NULL,"
			+"[" + Columns.CODE + "] CHAR(8),"
			+"[" + Columns.PICTURE + "] BLOB,"
			+"[" + Columns.TOKEN + "] TEXT"
			+");"
		);
	}
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int toVer) {
		// Versions 20 and 21 drop the table, losing the stored user and token, and rebuild it with
		// the same columns as onCreate, so keep both definitions in step.
		switch(toVer){
			case 21:
			case 20:
				// Upgrading from 19 to 23 runs this for step 20 and again for step 21, so the
				// table is emptied twice; starting from 21 or later it is kept.
				db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME+";");
				// A plain CREATE is enough here because the DROP just before it removed any table
				// of this name.
				db.execSQL("CREATE TABLE ["+TABLE_NAME+"] "
						+"([" + Columns.ID + "] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
						+"[" + Columns.FNAME + "] TEXT,"
						+"[" + Columns.LNAME + "] TEXT,"
						+"[" + Columns.MNAME + "] TEXT,"	        
						+"[" + Columns.EMAIL + "] TEXT,"
						+"[" + Columns.PHONE + "] TEXT NOT NULL,"
						+"[" + Columns.CODE + "] CHAR(8),"
						+"[" + Columns.PICTURE + "] BLOB,"
						+"[" + Columns.TOKEN + "] TEXT"
						+");"
					);
				break;
			// Reached only when stepping to version 2; it writes a log line and changes nothing.
			case 2:
				Log.i(TAG, "Database version 2 or less is not updatable.");
				break;
			case 1:
			case 0:
				Log.i(TAG, "Database version 1 or less is not updatable.");
		}
    }
	@Override
	public Uri getBaseUri() {
		return CONTENT_URI;
	}
}
