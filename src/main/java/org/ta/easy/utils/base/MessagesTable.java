/*
 * Defines the messages SQLite table, keyed by the pair of message text and time, and its content
 * URI under the shared provider authority. onCreate builds the current layout. onUpgrade picks a
 * branch by the new database version, and each branch that changes anything drops the table and
 * then runs one or more DROP and CREATE pairs, so stored rows are discarded and the last CREATE in
 * the branch decides the final layout. Most branches end in the layout onCreate builds, but the
 * branches for versions 2 and 4 end with an autoincrement srv_id key instead.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.ta.easy.BuildConfig;

@SuppressWarnings({"unused", "ThisEscapeInObjectConstruction"})
public class MessagesTable extends SQLiteTableProvider {
    private static final String TAG = "MessageTable";
    public  static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";
    private static final String TRIGGER = "prevent_duplicate_keys";
    protected static final String TABLE_NAME = "messages";
    public  static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s",
                                                     AUTHORITY, TABLE_NAME));

    // In the onCreate layout no column aliases the rowid, so ROWID names SQLite's hidden row id.
    // srv_id and ord default to 0 and may be left out of an insert, but time is NOT NULL with no
    // default and must always be given.
    public interface Columns{
        String ROWID = "rowid";
        String ID = "srv_id";
        String TITLE = "title";
        String MESSAGE = "message";
        String TIME = "time";
        String TYPE = "type";
        String IMG_LNK = "ilink";
        String ORDER_ID = "ord";
        /**
         * No layout that onCreate or onUpgrade leaves in place has a taxi column, so a query
         * naming SERVICE fails with a no-such-column error.
         */
        @Deprecated
        String SERVICE = "taxi";
    }

    // The order differs from table order, with ord before ilink. A cursor built from this
    // projection has srv_id at index 0, title 1, message 2, time 3, type 4, ord 5 and ilink 6. The
    // projection holds seven entries and leaves out SERVICE.
    public static String[] getProjection(){
        return new String[]{ Columns.ID, Columns.TITLE, Columns.MESSAGE, Columns.TIME,
                             Columns.TYPE, Columns.ORDER_ID, Columns.IMG_LNK, };
    }

    MessagesTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Two rows conflict only when both message and time match. COLLATE BINARY compares bytes,
        // so ("Hi", 1000) and ("hi", 1000) are distinct, while a second ("Hi", 1000) fails.
        // message has no NOT NULL, and SQLite lets key columns of an ordinary table hold NULL, so
        // rows with a NULL message never conflict with each other. srv_id is not unique here.
        // INTEGER(1) gives type integer affinity, because SQLite ignores the size.
        db.execSQL("CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (" +
                "[" + Columns.ID + "]  INTEGER NOT NULL DEFAULT (0)," +
                "[" + Columns.TITLE + "] TEXT," +
                "[" + Columns.MESSAGE + "] TEXT," +
                "[" + Columns.TIME + "] INTEGER NOT NULL," +
                "[" + Columns.TYPE + "] INTEGER(1), " +
                "[" + Columns.IMG_LNK + "] TEXT," +
                "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0), " +
                "PRIMARY KEY (" +
                "[" + Columns.MESSAGE + "] COLLATE BINARY , " +
                "[" + Columns.TIME + "] COLLATE BINARY" +
                "));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Branches are chosen by newVersion alone and oldVersion is ignored. A version with no
        // case, such as 3 or 12, leaves the table and its rows untouched. Cases 0 and 1 only log;
        // every other listed version drops the table, so all stored messages are lost on that
        // upgrade.
        switch (newVersion){
            default:
                break;

            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            // Builds two layouts in turn. The first has no ilink column and is dropped by the next
            // statement, so only the second stays.
            case 2:
                // Drop the table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                // Recreate the table
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                // This drop removes the table created just above, so only the CREATE that follows
                // decides what the version 2 branch leaves.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // srv_id becomes INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids itself
                // when an insert omits them. message and time form no key here, so identical
                // messages can be stored twice, and ord has no default and must be supplied.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                break;

            // Leaves the same layout as the version 2 branch: an autoincrement srv_id, an ilink
            // column and no composite key.
            case 4:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                break;

            // Runs five DROP and CREATE pairs in order. Each drop removes the table the previous
            // pair made, so only the fifth pair, which matches onCreate, survives.
            case 5:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.SERVICE + "] INTEGER NOT NULL,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // In this intermediate layout srv_id is a plain unique integer key without
                // AUTOINCREMENT; the next drop discards it.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // Here srv_id loses its key, so this intermediate table has no declared key at all
                // before the next drop.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // Adds the composite key on message and time, but srv_id and ord still have no
                // defaults; the next pair replaces this layout.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL,"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                // The final layout of the version 5 branch, identical to onCreate, with 0 defaults
                // for srv_id and ord and the key on message and time.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                break;

            // Four DROP and CREATE pairs run in turn, each discarding the table before it. Only
            // the fourth, which matches onCreate, stays.
            case 11:
                // Drop the table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                // Recreate the table
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER PRIMARY KEY NOT NULL UNIQUE,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                // Recreate the table

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // Differs from the final layout only in lacking the 0 defaults for srv_id and ord,
                // so the next pair replaces it too.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL,"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // The final layout of the version 11 branch, the same as onCreate.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                break;

            // Three pairs run in turn. The first has no key and the second no defaults, so only
            // the third, matching onCreate, remains.
            case 15:
                // Drop the table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                // Recreate the table
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "]  INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL,"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                break;

            // Two pairs run. The first lacks only the 0 defaults, and the second, matching
            // onCreate, replaces it.
            case 16:
                // Drop the table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");

                // Recreate the table
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL,"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                break;

            // This case has no break, so after building the layout without defaults, control
            // continues through 22 into the 23 branch. That branch drops the table and builds the
            // onCreate layout.
            case 21:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL,"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL,"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                // falls through
            case 22:

            // Versions 22 and 23 enter here directly and 21 arrives by falling through. The drop
            // removes whatever layout and rows existed before.
            case 23:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // The final layout for versions 21, 22 and 23; its defaults let inserts leave out
                // srv_id and ord.
                db.execSQL("CREATE TABLE [" + TABLE_NAME + "] ("
                        + "[" + Columns.ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + "[" + Columns.TITLE + "] TEXT,"
                        + "[" + Columns.MESSAGE + "] TEXT,"
                        + "[" + Columns.TIME + "] INTEGER NOT NULL,"
                        + "[" + Columns.TYPE + "] INTEGER(1),"
                        + "[" + Columns.IMG_LNK + "] TEXT,"
                        + "[" + Columns.ORDER_ID + "] INTEGER NOT NULL DEFAULT (0),"
                        + " PRIMARY KEY ("
                        + "[" + Columns.MESSAGE + "] COLLATE BINARY , "
                        + "[" + Columns.TIME + "] COLLATE BINARY"
                        + ")"
                        + ");");
                break;
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getTableName(){
        return TABLE_NAME;
    }
}
