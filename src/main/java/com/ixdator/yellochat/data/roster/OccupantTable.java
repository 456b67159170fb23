/*
 * Stores multi-user chat room occupants in a SQLite table with one row per room and user pair. A
 * single instance is built when the class loads and registered with DatabaseManager, whose create
 * call builds the table. write inserts or replaces a whole row through one reused compiled
 * statement. The two updateOccupant overloads rewrite rows that already exist. list and listMember
 * return cursors that the static getters read by column name, and getStatusMember and isOccupant
 * wrap list and close the cursor themselves.
 */
package com.ixdator.yellochat.data.roster;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.ixdator.yellochat.data.AbstractTable;
import com.ixdator.yellochat.data.DatabaseManager;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.extension.muc.Occupant;

public class OccupantTable extends AbstractTable {

    public static final String NAME = "Occupant";

    private static final String[] PROJECTION = {
            Fields.ROOM,
            Fields.USER,
            Fields.NICK_NAME,
            Fields.ROLE,
            Fields.AFFILIATION,
            Fields.STATUS,
            Fields.STATUS_MODE
        };

    /**
     * Declared above the static block so that, by textual initialization order, it is already
     * assigned when the block registers it.
     */
    private static final OccupantTable instance = new OccupantTable(
            DatabaseManager.getInstance()
    );

    public static OccupantTable getInstance() {
        return instance;
    }

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    private final DatabaseManager databaseManager;

    /**
     * Compiled on the first write and reused by every later one; only touched while holding
     * writeLock.
     */
    private SQLiteStatement writeStatement;

    /**
     * Serializes the bind-then-execute sequence on the shared statement, so one thread's bindings
     * cannot be overwritten by another's before execute runs.
     */
    private final Object writeLock;

    private OccupantTable(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
        this.writeStatement = null;
        this.writeLock = new Object();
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
     * These getters find the column by name, so they work on any cursor whose projection includes
     * that column, in any order.
     */
    public static String getUser(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.USER));
    }

    public static String getNickName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.NICK_NAME));
    }

    public static String getStatus(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.STATUS));
    }

    public static String getStatusMode(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.STATUS_MODE));
    }

    public static String getRole(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.ROLE));
    }

    public static String getAffiliation(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.AFFILIATION));
    }

    private static final class Fields implements BaseColumns {

        public static final String ROOM = "room";

        public static final String USER = "user";

        public static final String NICK_NAME = "nick_name";

        public static final String ROLE = "role";

        public static final String AFFILIATION = "affiliation";

        public static final String STATUS = "status";

        public static final String STATUS_MODE = "status_mode";
    }

    @Override
    public void create(SQLiteDatabase database) {
        // The composite primary key on room and user means each pair has at most one row, which is
        // what lets write's INSERT OR REPLACE overwrite an occupant instead of duplicating it.
        String commandUserTable = "CREATE TABLE " + NAME + " ("
                + Fields.ROOM + " TEXT,"
                + Fields.USER + " TEXT,"
                + Fields.NICK_NAME + " TEXT,"
                + Fields.ROLE + " TEXT,"
                + Fields.AFFILIATION + " TEXT,"
                + Fields.STATUS + " TEXT,"
                + Fields.STATUS_MODE + " TEXT,"
                + " PRIMARY KEY(" + Fields.ROOM + ","
                + Fields.USER + ")" + ")";

        DatabaseManager.execSQL(database, commandUserTable);
    }

    public void write(String room, Occupant contact) {
        synchronized (writeLock) {
            LogManager.e("OccupantTable" , "writeStatement == null : " + contact.getJid());
            // The writable database is fetched only here, for compiling; later calls execute the
            // cached statement directly.
            if (writeStatement == null) {
                SQLiteDatabase database = databaseManager.getWritableDatabase();
                writeStatement = database.compileStatement("INSERT OR REPLACE INTO " + NAME
                        + " (" + Fields.ROOM + ", " + Fields.USER + ", " +Fields.NICK_NAME + ", " + Fields.ROLE + ", " + Fields.AFFILIATION + ", " +
                        Fields.STATUS + ", "+ Fields.STATUS_MODE
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?);");
            }
            LogManager.e("OccupantTable" , "writeStatement != null contact.getJid : " + contact.getJid());
            LogManager.e("OccupantTable" , "writeStatement != null contact.getNickname : " + contact.getNickname());
            LogManager.e("OccupantTable" , "writeStatement != null contact.getRole : " + contact.getRole());
            LogManager.e("OccupantTable" , "writeStatement != null contact.getAffiliation ordinal : " + contact.getAffiliation().ordinal());
            LogManager.e("OccupantTable" , "writeStatement != null contact.getStatusMode : " + contact.getStatusMode().name());
            // SQLiteStatement.bindString rejects null, so room, jid, nickname, status text and the
            // enum names must all be non-null.
            writeStatement.bindString(1, room);
            writeStatement.bindString(2, contact.getJid());
            writeStatement.bindString(3, contact.getNickname());
            writeStatement.bindString(4, contact.getRole().name());
            // Affiliation is stored as its enum ordinal in decimal text, for example ordinal 2
            // becomes "2", while role and status mode are stored by name; reordering the
            // affiliation constants would change what stored rows mean.
            writeStatement.bindString(5, String.valueOf(contact.getAffiliation().ordinal()));
            writeStatement.bindString(6, contact.getStatusText());
            writeStatement.bindString(7, contact.getStatusMode().name());

            // All seven parameters are rebound on every call, so no value carries over from the
            // previous occupant.
            writeStatement.execute();
        }
    }

    /**
     * Changes only the status_mode column of the existing row for this room and user; if no row
     * matches, nothing is inserted. Empty room or user skips the update, and the arguments come
     * room first, then user.
     */
    public void updateOccupant(String room, String user, String available){
        String[] strings = {room, user};
        if (!user.isEmpty() && !room.isEmpty()) {
            SQLiteDatabase database = databaseManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            LogManager.e("OccupantTable" , "available : " + available + " room: " + room + " user: " + user);
            values.put(Fields.STATUS_MODE, available);
            database.update(NAME, values, Fields.ROOM+ " = ? AND " + Fields.USER + " = ? "  , strings);
        }
    }

    /**
     * Unlike the other overload, the jid comes first and the room second. Every column is
     * rewritten, including USER from contact.getJid(), so the row's key becomes the contact's jid
     * even if it differs from the jid used to find the row.
     */
    public void updateOccupant(String jid, String room, Occupant contact){
        String[] strings = {room, jid};
        if (!jid.isEmpty() && !room.isEmpty()) {
            SQLiteDatabase database = databaseManager.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(Fields.ROOM, room);
            values.put(Fields.NICK_NAME, contact.getNickname());
            values.put(Fields.USER, contact.getJid());
            values.put(Fields.ROLE, contact.getRole().name());
            values.put(Fields.AFFILIATION, String.valueOf(contact.getAffiliation().ordinal()));
            values.put(Fields.STATUS, contact.getStatusText());
            values.put(Fields.STATUS_MODE, contact.getStatusMode().name());
            database.update(NAME, values, Fields.ROOM+ " = ? AND " + Fields.USER+ " = ? "  , strings);
        }
    }

    /**
     * Returns the stored affiliation ordinal text of the matching row, or "" when the room has no
     * row for this user.
     */
    public String getStatusMember(String roomId, String user) {
        Cursor cursor = OccupantTable.getInstance().list(roomId, user);
        String result = "";
        try {
            if (!cursor.moveToFirst()) {
                return result;
            }

            return OccupantTable.getAffiliation(cursor);
        } finally {
            cursor.close();
        }
    }

    public boolean isOccupant(String roomId, String user) {
        Cursor cursor = OccupantTable.getInstance().list(roomId, user);

        boolean result = false;

        try {
            if (!cursor.moveToFirst()) {
                return result;
            }

            // A matching row counts only if its stored user text is non-empty.
            if (OccupantTable.getUser(cursor).length() > 0) {
                result = true;
            }

            return result;
        } finally {
            cursor.close();
        }
    }

    /**
     * Because of the primary key this yields zero or one row, ordered by getListOrder; the caller
     * owns the cursor and must close it.
     */
    public Cursor list(String roomId, String user) {
        SQLiteDatabase database = DatabaseManager.getInstance().getReadableDatabase();
        return database.query(getTableName(), getProjection(), Fields.ROOM + "= ? AND " + Fields.USER + "= ? " , new String[]{roomId, user}, null, null, getListOrder());
    }

    /**
     * Returns every occupant row of the room; the caller must close the cursor.
     */
    public Cursor listMember(String roomId) {
        SQLiteDatabase database = DatabaseManager.getInstance().getReadableDatabase();
        return database.query(getTableName(), getProjection(), Fields.ROOM + "= ? " , new String[]{roomId}, null, null, getListOrder());
    }
}
