/*
 * Stores delivery and read status for group messages in a SQLite table, with one row per group,
 * recipient and message id. A single instance, registered with DatabaseManager when the class
 * loads, creates the table, inserts rows through a lazily compiled statement guarded by a lock,
 * updates the read status and hands query results back as cursors that the static getters read by
 * column name. Writing a row sets the delivery fields and leaves the read fields empty, and
 * updatStatusGroup later fills them in.
 */
package com.ixdator.yellochat.data.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixdator.yellochat.data.DatabaseManager;
import com.ixdator.yellochat.data.entity.AbstractEntityTable;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.Date;

public class GroupMessageStatusTable extends AbstractEntityTable {

    public static final String NAME = "GroupMessageStatus";

    /**
     * Column order here differs from the CREATE order; the getters look columns up by name, so the
     * order does not matter to them.
     */
    private static final String[] PROJECTION = {Fields.GROUP_ID, Fields.RECEIPIENT, Fields.NICK_NAME, Fields.STATUS_D,
            Fields.STATUS_R, Fields.CREATE_DATE_D, Fields.CREATE_DATE_R, Fields.MSG_ID, Fields.MSG_TEXT};

    /**
     * Declared before the static block, so it is already set when that block registers it with
     * DatabaseManager.
     */
    private static final GroupMessageStatusTable instance = new GroupMessageStatusTable(
            DatabaseManager.getInstance());

    private final Object writeLock;
    /**
     * Compiled on the first write and reused for every later write; it is only touched while
     * holding writeLock.
     */
    private SQLiteStatement writeStatement;
    private final DatabaseManager databaseManager;

    public static GroupMessageStatusTable getInstance () {
        return instance;
    }

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    private GroupMessageStatusTable(final DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;

        writeStatement = null;
        writeLock = new Object();
    }


    @Override
    protected String getTableName() {
        return NAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Each getter finds its column by name in the cursor's current row; a cursor whose projection
     * lacks the column yields index -1 and the read fails.
     */
    public  static String getMsgText (final Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(Fields.MSG_TEXT));
    }

    public  static String getReceipient (final Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(Fields.RECEIPIENT));
    }

    public  static String getNickname (final Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(Fields.NICK_NAME));
    }

    public  static String getStatusD (final Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(Fields.STATUS_D));
    }
    public  static String getStatusR (final Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(Fields.STATUS_R));
    }

    public  static String getCreateDateD (final Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(Fields.CREATE_DATE_D));
    }

    public  static String getCreateDateR (final Cursor cursor){
        return cursor.getString(cursor.getColumnIndex(Fields.CREATE_DATE_R));
    }

    @Override
    public void create(final SQLiteDatabase db) {

        // The composite primary key means a second write for the same group, recipient and message
        // id replaces the earlier row instead of adding one.
        final String sql = "CREATE TABLE " + NAME + " (" + Fields.GROUP_ID + " TEXT" + ","  + Fields.RECEIPIENT + " TEXT"
                + "," + Fields.NICK_NAME + " TEXT" + "," + Fields.STATUS_D + " TEXT" + "," + Fields.STATUS_R + " TEXT"
                + "," + Fields.CREATE_DATE_D + " TEXT" + "," + Fields.CREATE_DATE_R + " TEXT" + "," + Fields.MSG_TEXT
                + " TEXT" + "," + Fields.MSG_ID + " TEXT" + ", PRIMARY KEY(" + Fields.GROUP_ID + "," + Fields.RECEIPIENT
                +  "," + Fields.MSG_ID + "))";

        DatabaseManager.execSQL(db, sql);
    }


    private static final class Fields implements AbstractEntityTable.Fields {

        public static final String GROUP_ID = "group_id";

        public static final String RECEIPIENT = "receipient";

        public static final String NICK_NAME = "nick_name";

        public static final String STATUS_D = "status_d";

        public static final String STATUS_R = "status_r";

        public static final String CREATE_DATE_D = "create_date_d";

        public static final String CREATE_DATE_R = "create_date_r";

        public static final String MSG_TEXT = "msg_text";

        public static final String MSG_ID = "msg_id";
    }

    public boolean write(final MessageItem message, final String group_id, final String receipient,
                         final String nick_name, final String status_d, final String msg_id, final String msg_text) {

        // The lock keeps one caller's bindings on the shared statement from being mixed with
        // another's before execute.
        synchronized (writeLock) {

            if (writeStatement == null) {

                writeStatement = databaseManager.getWritableDatabase().compileStatement("INSERT OR REPLACE INTO "
                        + GroupMessageStatusTable.NAME + " (" + Fields.GROUP_ID + ", " + Fields.RECEIPIENT + ", "
                        + Fields.NICK_NAME + ", " + Fields.STATUS_D + ", " + Fields.STATUS_R + ", " + Fields.CREATE_DATE_D +  ", "
                        + Fields.CREATE_DATE_R +  ", " + Fields.MSG_TEXT +  ", " + Fields.MSG_ID
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
            }

            // bindString rejects null with IllegalArgumentException, so every string argument must
            // be non-null.
            writeStatement.bindString(1, group_id);

            writeStatement.bindString(2, receipient);

            writeStatement.bindString(3, nick_name);

            writeStatement.bindString(4, status_d);

            // Read status and read date are written as empty strings, so replacing an existing row
            // clears any read status it had.
            writeStatement.bindString(5, "");

            // The delivery date comes from the message's timestamp, not from the current time.
            writeStatement.bindString(6, StringUtils.getDateTimeText(message.getTimestamp()));

            writeStatement.bindString(7,"");

            writeStatement.bindString(8,msg_text);

            writeStatement.bindString(9,msg_id);

            writeStatement.execute();

            // Returns true whenever execute returns; a database error surfaces as an exception
            // rather than as false.
            return true;
        }
    }

    /**
     * Returns the rows of one message in one group whose delivery status equals status; the caller
     * gets rows, not a number, and must close the cursor.
     */
    public Cursor countDeliver (String key, String status, String msg_id) {
        final SQLiteDatabase db = this.databaseManager.getReadableDatabase();
        final String query = " group_id = ? AND status_d = ? AND msg_id = ? ";
        final String[] selection = {key, status, msg_id};

        final Cursor cursor = db.query(GroupMessageStatusTable.NAME, PROJECTION, query, selection, null, null, null);

        return cursor;
    }

    /**
     * Same as countDeliver, but matches the read status column.
     */
    public Cursor countRead (String keyr, String statusr, String msg_idr) {
        final SQLiteDatabase db = this.databaseManager.getReadableDatabase();
        final String query = " group_id = ? AND status_r = ? AND msg_id = ? ";
        final String[] selection = {keyr, statusr, msg_idr};

        final Cursor cursor = db.query(GroupMessageStatusTable.NAME, PROJECTION, query, selection, null, null, null);

        return cursor;
    }

    /**
     * Returns every recipient's row for one message in one group; getMsg below runs the identical
     * query.
     */
    public Cursor getStatusInfo(String group_id, String msg_id) {
        final SQLiteDatabase db = this.databaseManager.getReadableDatabase();
        final String selection = Fields.GROUP_ID + " = ? AND " + Fields.MSG_ID + " = ?";
        final String[] selectionArgs = {group_id, msg_id};
        final String sortOrder = null;

        final Cursor cursor = db.query(GroupMessageStatusTable.NAME, PROJECTION, selection, selectionArgs, null, null,
                sortOrder);

        return cursor;
    }

    public Cursor getMsg(String group_id, String msg_id) {
        final SQLiteDatabase db = this.databaseManager.getReadableDatabase();
        final String selection = Fields.GROUP_ID + " = ? AND " + Fields.MSG_ID + " = ?";
        final String[] selectionArgs = {group_id, msg_id};
        final String sortOrder = null;

        final Cursor cursor = db.query(GroupMessageStatusTable.NAME, PROJECTION, selection, selectionArgs, null, null,
                sortOrder);

        return cursor;
    }


    /**
     * The parameter order differs from the bound order: to is matched against receipient and from
     * against group_id, so the primary key allows at most one row back.
     */
    public Cursor selectStatusGroup(String from, String msg_id, String to) {
        final SQLiteDatabase db = this.databaseManager.getReadableDatabase();
        final String query = " group_id = ? AND receipient = ? AND msg_id =? ";
        final String[] selection = {from, to, msg_id};

        final Cursor cursor = db.query(GroupMessageStatusTable.NAME, PROJECTION, query, selection, null, null, null);

        return cursor;
    }

    /**
     * Returns true once the update runs even if no row matched,
     * and false without touching the database when any key is empty. Null keys throw.
     */
    public boolean updatStatusGroup(final String group_id, final String msg_id, final String receipient, final String value) {

        // Bound in WHERE clause order (group_id, receipient, msg_id), which differs from the
        // parameter order.
        String[] args = {group_id, receipient, msg_id};

        boolean success = false;

        if (!group_id.isEmpty() && !msg_id.isEmpty() && !receipient.isEmpty()) {

            final SQLiteDatabase db = databaseManager.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(Fields.STATUS_R, value);

            // The read date is stamped with the current time at update, unlike the delivery date,
            // which is taken from the message.
            values.put(Fields.CREATE_DATE_R, StringUtils.getDateTimeText(new Date()));

            db.update(NAME, values, Fields.GROUP_ID +  " = ?  AND " + Fields.RECEIPIENT + " = ? AND " + Fields.MSG_ID + " = ?", args);

            success = true;
        }

        return success;
    }




}
