/*
 * Gives each table or view an object that creates and upgrades its schema and runs reads and
 * writes on a database the caller hands in. Subclasses supply the schema steps and the content
 * Uri. The shared methods pass the stored name straight to SQLiteDatabase, and inserts that fail
 * surface as the checked java.sql.SQLException.
 */
package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

/**
 * Base of every table and view that SQLiteContentProvider serves. Each instance works on its own
 * table, named in the constructor; the provider refuses writes on one whose isTable() is false.
 */
public abstract class SQLiteTableProvider {
	private final String mName;
	private final boolean mIsTable;

	public SQLiteTableProvider(String name, boolean isTable){
		mName = name;
		mIsTable = isTable;
	}
	public boolean isTable(){
		return mIsTable;
	}
	public abstract void onCreate(SQLiteDatabase db);
	public abstract void onUpgrade(SQLiteDatabase db, int oldVer, int toVer);
	public abstract Uri getBaseUri();

	public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
	}
	/**
	 * Throws when the table refuses the row, e.g. for a duplicate key or a missing NOT NULL value.
	 */
	public long insert(SQLiteDatabase db, ContentValues values) throws SQLException {
		try{
			// insertOrThrow is used instead of insert, which would only return -1, so a refused
			// row reaches the caller as an exception.
			return db.insertOrThrow(mName, null, values);
		}catch(android.database.SQLException e){
			throw new SQLException(e.getMessage(), e);
		}
	}
	/**
	 * All rows go in one transaction: if one is refused, none of them stay.
	 */
	public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
		db.beginTransaction();
		try{
			for(ContentValues row : values){
				insert(db, row);
			}
			// When an insert throws, this line is skipped and endTransaction rolls back the rows
			// already added. An empty array commits nothing and returns 0.
			db.setTransactionSuccessful();
			return values.length;
		}finally{
			db.endTransaction();
		}
	}
	public int update(SQLiteDatabase db, ContentValues values, String where, String[] whereArgs){
		return db.update(mName, values, where, whereArgs);
	}
	public int delete(SQLiteDatabase db, String where, String[] whereArgs){
		return db.delete(mName, where, whereArgs);
	}
}
