/*
 * Routes content URIs under one authority to per-table handlers and runs queries and writes
 * against one SQLite database. Each request maps its URI through the matcher to a table name and
 * looks up the handler registered under that name in SCHEMA. For query, delete and update, a URI
 * ending in a numeric segment replaces the caller's filter with an _id match. Writes are refused
 * for handlers whose isTable() is false, and changes notify content observers. The nested helper
 * creates or upgrades every registered table inside one transaction, and every request goes
 * through the static helper set in onCreate.
 */
package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLiteContentProvider extends ContentProvider {
	private static final String TAG = "SQLiteContentProvider";
	public static final String AUTHORITY = "taxi.carlisle.provider";
	private static final String DATABASE_NAME = "taxiadmin.db";
	/**
	 * Raising this makes the helper call onUpgrade on the next open, which then steps each table
	 * through every version in between.
	 */
	private static final int DATABASE_VERSION = 23;
	private static final int SERVICES=101; 
	private static final int USER =102;
	private static final int MESSAGES =103; 
	private static final int SETTINGS =104;
	private static final int COMPANIES =105; 
    private static final int AUTH =100;
	/**
	 * All six are directory types with the authority embedded, e.g.
	 * vnd.android.cursor.dir/vnd.taxi.carlisle.provider.services.
	 */
	public static final String SERVICES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
	public static final String USERS_MIME_TYPE=String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
	public static final String MESSAGES_MIME_TYPE=String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
	public static final String SETTINGS_MIME_TYPE=String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
	public static final String COMPANY_MIME_TYPE=String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);
	public static final String AUTHORITY_MIME_TYPE=String.format("vnd.android.cursor.dir/vnd.%s.authority", AUTHORITY);
	
	/**
	 * Static, so it is replaced each time a provider instance is created; the database file itself
	 * is only opened on the first getReadableDatabase or getWritableDatabase call.
	 */
	private static SQLiteOpenHelper mHelper; 
	final static String GLOB_TABLES_ROWID = "rowid";
	final static String GLOB_TABLES_ID = "_id";

	//таблицы
	private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<String, SQLiteTableProvider>();
	
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private Context mContext;
	
	/**
	 * Any URI the matcher does not recognise ends here in SQLiteException, which every request
	 * method then passes to its caller.
	 */
	private static String getTableName(Uri uri) {
		final int uriType = uriMatcher.match(uri); 
		switch (uriType) {
			case SERVICES: return ServicesTable.getTableName(); 
			case USER: return UserTable.getTableName();
			case MESSAGES: return MessagesTable.getTableName();
			case SETTINGS: return SettingsTable.getTableName(); 
			case COMPANIES: return CompanyTable.getTableName();
			case AUTH: return AuthorityView.getTableName();
		}
		throw new SQLiteException("Unknown URI " + uri+" with match "+uriType);
	}
	/**
	 * True only for exactly two segments whose second is all digits: services/5 gives true, while
	 * services and services/abc give false.
	 */
	private static boolean hasID(Uri uri){
		//если идентификатор указан на конце как 
		//entity/id
		return (uri.getPathSegments()!=null
				&&uri.getPathSegments().size()==2
				&&TextUtils.isDigitsOnly(uri.getPathSegments().get(1)));
	}
	@Override
	public String getType(Uri uri) {
		int uriType = uriMatcher.match(uri); 
		switch (uriType) {
			case SERVICES: return SERVICES_MIME_TYPE;
			case USER: return USERS_MIME_TYPE;
			case MESSAGES: return MESSAGES_MIME_TYPE;
			case SETTINGS: return SETTINGS_MIME_TYPE;
			case COMPANIES: return COMPANY_MIME_TYPE;
			case AUTH: return AUTHORITY_MIME_TYPE;
		}
		// Unlike getTableName, an unknown URI here ends in IllegalStateException.
		throw new IllegalStateException("Unknown URI " + uri+" with match "+uriType);
	}

	@Override
	public boolean onCreate() {
		try{
			mContext = getContext();
			mHelper = new SQLiteOpenHelperImpl(getContext());
			return true;
		}catch(Exception ex){
			throw new SQLiteException(ex.getMessage());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		final String name = getTableName(uri); 
		SQLiteTableProvider provider = SCHEMA.get(name);
		if(provider==null) 
			throw new SQLiteException("No such table " + name);
		//если на конце идет URI идентификатор,
		//то используется его как идентификатор _id (ROWID)
		if(hasID(uri)){
			// The numeric segment replaces whatever selection and arguments the caller passed, so
			// their filters are dropped; e.g. services/5 queries _id=? with the argument 5.
			selectionArgs=new String[]{uri.getLastPathSegment()};
			selection=GLOB_TABLES_ID+"=?";
		}
		Cursor cursor = provider.query(mHelper.getReadableDatabase(),projection, selection, selectionArgs, sortOrder);
        // Registers the cursor for change notifications on this URI, so notifyChange calls from
        // the write methods can reach its observers.
        cursor.setNotificationUri(mContext.getContentResolver(), uri);
		return cursor;
	}
	
	//вставка массива записей в таблицу
	@Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
		int res=0;
		final String name = getTableName(uri); 
		SQLiteTableProvider provider = SCHEMA.get(name);
		if(provider==null) 
			throw new SQLiteException("No such table " + name);
		// Handlers built with isTable false accept only queries; each write method checks this
		// before touching the database.
		if (!provider.isTable()) {
			throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + name);
		}
		try{
			//добавление каждого элемента массива
			final SQLiteDatabase db = mHelper.getWritableDatabase();
			// The handler performs the inserts and returns how many rows it added; observers of
			// its base URI are told only when that count is above zero.
			res = provider.bulkInsert(db,values);
			if(res>0)
	        	mContext.getContentResolver().notifyChange(provider.getBaseUri(), null);
		} catch (SQLException e) {
        	Log.e(TAG, ""+e.getMessage());
        }
         
        return res;
    }
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final String name = getTableName(uri); 
		SQLiteTableProvider provider = SCHEMA.get(name);
		if(provider==null) 
			throw new SQLiteException("No such table " + name);
		if (!provider.isTable()) {
			throw new SQLiteException("The action 'insert' is unacceptable on " + name);
		}
		try{
			// Observers of the handler's base URI are notified in the finally block even when the
			// insert fails, and the incoming URI is returned unchanged rather than one for the new
			// row.
			provider.insert(mHelper.getWritableDatabase(), values);
        } catch (SQLException e) {
        	Log.e(TAG, ""+e.getMessage());
        } finally{
        	mContext.getContentResolver().notifyChange(provider.getBaseUri(), null);
        }
		return uri;
	}
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		final String name = getTableName(uri); 
		SQLiteTableProvider provider = SCHEMA.get(name);
		if(provider==null) 
			throw new SQLiteException("No such table " + name);
		if (!provider.isTable()) {
			throw new SQLiteException("The action 'delete' is unacceptable on " + name);
		}
        //если на конце идет URI идентификатор, то используется его как идентификатор _id (ROWID)
        if(hasID(uri)){
            whereArgs=new String[]{uri.getLastPathSegment()};
            where=GLOB_TABLES_ID+"=?";
        }
        // Only a nonzero count triggers a notification, and it goes to the request URI, not to the
        // handler's base URI as in the insert paths.
        int cnt = provider.delete(mHelper.getWritableDatabase(), where, whereArgs);
        if(cnt>0)
        	mContext.getContentResolver().notifyChange(uri, null);
		return cnt; 
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		final String name = getTableName(uri); 
		SQLiteTableProvider provider = SCHEMA.get(name);
		if(provider==null) 
			throw new SQLiteException("No such table " + name);
		if (!provider.isTable()) {
			throw new SQLiteException("The action 'update' is unacceptable on " + name);
		}
        //если на конце идет URI идентификатор, то используется его как идентификатор _id (ROWID)
        if(hasID(uri)){
            whereArgs=new String[]{uri.getLastPathSegment()};
            where=GLOB_TABLES_ID+"=?";
        }
        // Uses the same _id substitution and the same nonzero-count notification rule as delete.
        int cnt = provider.update(mHelper.getWritableDatabase(), values, where, whereArgs);
        if(cnt>0)
        	mContext.getContentResolver().notifyChange(uri, null);
		return cnt; 
	}
	static {
		//список таблиц
		SCHEMA.put(ServicesTable.getTableName(), new ServicesTable()); //адреса сервисов
		// Each handler is keyed by the same name the matcher registers as a path below, so a
		// matched URI finds its handler. This block comes after the SCHEMA and uriMatcher
		// declarations because static initialisers run in source order; placed above them it would
		// use null fields.
		SCHEMA.put(UserTable.getTableName(), new UserTable()); //пользователь 
		SCHEMA.put(MessagesTable.getTableName(), new MessagesTable()); //сообщения
		SCHEMA.put(SettingsTable.getTableName(), new SettingsTable()); //настройки
		SCHEMA.put(CompanyTable.getTableName(), new CompanyTable()); //компании
		SCHEMA.put(AuthorityView.getTableName(), new AuthorityView());
		//сопоставление URI и таблиц
		uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName(), SERVICES);
		uriMatcher.addURI(AUTHORITY, UserTable.getTableName(), USER);
		uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName(), MESSAGES);
		uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName(), SETTINGS);
		uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName(), COMPANIES);		
		uriMatcher.addURI(AUTHORITY, AuthorityView.getTableName(), AUTH);
	}
	/**
	 * класс отвечающий за создание и обновление таблиц
	 */
	private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {
		
		/**
		 * The stored version decides, on first open, whether onCreate or onUpgrade runs.
		 */
		SQLiteOpenHelperImpl(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The five tables and the view are created in one transaction, so if one fails none remain.
			db.beginTransaction( );
			try{
				doTableCreate(ServicesTable.getTableName(), db);
				doTableCreate(UserTable.getTableName(), db);
				doTableCreate(MessagesTable.getTableName(), db);
				doTableCreate(SettingsTable.getTableName(), db);
				doTableCreate(CompanyTable.getTableName(), db);
				doTableCreate(AuthorityView.getTableName(), db);
				db.setTransactionSuccessful();
			} finally{
				db.endTransaction();
			}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int toVer) {
			Log.i("TEST", "onUpgrade: ver:"+oldVer+" to: "+toVer);
			// One transaction spans every table's upgrade steps, so an exception in any step rolls
			// back all of them and the open fails.
			db.beginTransaction();
			try{
				doTableUpgrade(ServicesTable.getTableName(), db, oldVer, toVer);
				doTableUpgrade(UserTable.getTableName(), db, oldVer, toVer);
				doTableUpgrade(MessagesTable.getTableName(), db, oldVer, toVer);
				doTableUpgrade(SettingsTable.getTableName(), db, oldVer, toVer);
				doTableUpgrade(CompanyTable.getTableName(), db, oldVer, toVer);
				doTableUpgrade(AuthorityView.getTableName(), db, oldVer, toVer);
				db.setTransactionSuccessful();
			} finally{
				db.endTransaction();
			}
		}
		/*
		/creation table with specify name
		*/
		 private void doTableCreate(String name, SQLiteDatabase db){
			// Names missing from SCHEMA are skipped without error.
			if (!SCHEMA.containsKey(name)) return;
			SQLiteTableProvider provider = SCHEMA.get(name);
			if(provider != null){
				provider.onCreate(db);
			}
		}
		 /*
		 /upgrade database from version to version
		 */
		private void doTableUpgrade(String name,SQLiteDatabase db,int fromVer,int toVer){
			if (!SCHEMA.containsKey(name)) return;
			SQLiteTableProvider provider = SCHEMA.get(name);
			if(provider != null){
				// Each table is called once per version after fromVer through toVer inclusive, with
				// that version passed as toVer. For example, 20 to 23 gives calls for 21, 22 and 23,
				// so the step of the starting version, already applied, is not run again.
				for(int ver=fromVer+1;ver<=toVer;ver++){
					// The handler always receives the starting version as oldVer, so a step can
					// tell where the whole upgrade began.
					provider.onUpgrade(db,fromVer,ver);
				}
			}
		}
	}
}
