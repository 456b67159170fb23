/*
 * Stores contacts in a SQLite table with one row per user, and reads them back either as cursors
 * or as lists of RosterContact. One instance is created when the class loads and registered with
 * DatabaseManager, which calls create to build the table. write compiles a single INSERT OR
 * REPLACE statement on first use and reuses it under a lock. The query methods filter by account,
 * user and the block flag. Helpers that turn rows into objects close their cursors themselves,
 * while methods that return a Cursor leave closing it to the caller.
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.jivesoftware.smack.util.StringUtils;
import org.jxmpp.util.XmppStringUtils;

public class RosterTable extends AbstractTable {

    public final static String NAME = "friend";

    private final static String[] PROJECTION = new String[]{
            Fields.ACCOUNT,
            Fields.USER,
            Fields.NICK_NAME,
            Fields.STATUS,
            Fields.STATUS_MODE,
            Fields.AVATAR,
            Fields.USER_BLOCK
    };

    /**
     * This runs before the static block below, because static initialisers run in textual order,
     * so addTable receives a non-null table.
     */
    private final static RosterTable instance = new RosterTable(DatabaseManager.getInstance());

    public static RosterTable getInstance() {
        return instance;
    }

    static {
        DatabaseManager.getInstance().addTable(instance);
    }

    private final DatabaseManager databaseManager;
    /**
     * write compiles this on first use and reuses it on every later call; it is only read or
     * assigned while holding writeLock.
     */
    private SQLiteStatement writeStatement;
    private final Object writeLock;

    private RosterTable(DatabaseManager databaseManager) {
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
     * These static readers look up columns by name, so they work on cursors from list(account,
     * user), listAlluser and friends, whose queries all use PROJECTION with all seven columns.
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

    public static String getAvatar(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(Fields.AVATAR));
    }

    /**
     * The value is 0 for unblocked rows; write always stores 0, and only updateBlock sets other
     * values.
     */
    public static int getIsUserBlock(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Fields.USER_BLOCK));
    }


    @Override
    public void create(SQLiteDatabase db) {
        // user is the primary key, so the table holds one row per user across all accounts, and a
        // later write for the same user replaces the row even under another account.
        final String sql = "CREATE TABLE " + NAME + " (" +
                Fields.USER + " TEXT PRIMARY KEY," +
                Fields.ACCOUNT + " KEY," +
                Fields.NICK_NAME + " TEXT," +
                Fields.STATUS + " TEXT," +
                Fields.STATUS_MODE + " TEXT," +
                Fields.AVATAR + " TEXT," +
                Fields.USER_BLOCK + " INT" + ");";

        DatabaseManager.execSQL(db, sql);
    }

    /**
     * Binds all seven parameters on every call, so no value from an earlier contact carries into
     * this row. INSERT OR REPLACE on the user key both adds new contacts and overwrites existing
     * ones, and it resets the block flag to 0 each time. bindString does not accept null, so the
     * contact's user, name and status text and the account must all be non-null.
     */
    public void write(String account, RosterContact contact) {
        // The lock keeps two threads from interleaving their binds and execute calls on the one
        // shared statement.
        synchronized (writeLock) {
            LogManager.e("RosterTable", "writeStatement == null : " + contact.getUser());
            // The first writer compiles the statement against the writable database; every later
            // writer reuses it.
            if (writeStatement == null){
                final SQLiteDatabase database = databaseManager.getWritableDatabase();
                writeStatement = database.compileStatement("INSERT OR REPLACE INTO " + NAME + " ("
                        + Fields.USER + ", " + Fields.ACCOUNT + ", " + Fields.NICK_NAME + ", " + Fields.STATUS + ", " + Fields.STATUS_MODE + ", " + Fields.AVATAR + ", " + Fields.USER_BLOCK + ") VALUES (?, ?, ?, ?, ?, ?, ?);");
            }
            LogManager.e("RosterTable", "writeStatement != null contact.getUser() : " + contact.getUser());
            LogManager.e("RosterTable", "contact.getName() : " + contact.getName());
            writeStatement.bindString(1, contact.getUser());
            writeStatement.bindString(2, account);
            writeStatement.bindString(3, contact.getName());
            writeStatement.bindString(4, contact.getStatusText());
            writeStatement.bindString(5, contact.getStatusMode().name());
            writeStatement.bindString(6, getAvatarHash(contact.getAvatarByte()));
            writeStatement.bindString(7, "0");
            writeStatement.execute();
        }
    }

    /**
     * Returns the SHA-1 digest of the bytes as hex: 20 bytes become 40 characters. It returns the
     * empty string when SHA-1 is unavailable.
     */
    public  String getAvatarHash(byte[] bytesAvatar) {
        // write binds this with bindString, which rejects null: no photo is stored as "".
        String avatarHash = "";

        if (bytesAvatar != null) {
            final MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                return avatarHash;
            }

            digest.update(bytesAvatar);
            final byte[] hash = digest.digest();
            avatarHash = StringUtils.encodeHex(hash);
        }

        return avatarHash;
    }

    /**
     * Removes the rows of every account, not just one.
     */
    public void deleteAllRoster() {
        final SQLiteDatabase database = databaseManager.getWritableDatabase();
        database.execSQL("DELETE FROM " + NAME);
    }

    /**
     * At most one row can match because user is the primary key; the caller must close the
     * returned cursor.
     */
    public Cursor list(String account, String user) {
        final SQLiteDatabase database = databaseManager.getReadableDatabase();
        return database.query(NAME, PROJECTION,
                Fields.ACCOUNT + " = ? AND " + Fields.USER + " = ?", new String[]{account, user},
                null, null, null);
    }

    /**
     * Returns only the account's unblocked rows, sorted by the caller's orderBy, which is passed
     * straight into the query as its ORDER BY clause.
     */
    public Cursor listAlluser(String account, String orderBy) {
        final SQLiteDatabase Db = DatabaseManager.getInstance().getReadableDatabase();
        return Db.query(NAME, PROJECTION,
                Fields.ACCOUNT + " = ? AND " + Fields.USER_BLOCK  + " = ? ", new String[]{account, "0"},
                null, null, orderBy);
    }

    /**
     * Filters by user only and ignores account; because user is the key, this yields at most one
     * row, and none if that row is blocked.
     */
    public Cursor friends(String user, String orderBy) {
        final SQLiteDatabase Db = DatabaseManager.getInstance().getReadableDatabase();
        return Db.query(NAME, PROJECTION,
                Fields.USER + " = ? AND " + Fields.USER_BLOCK  + " = ? ", new String[]{user, "0"},
                null, null, orderBy);
    }


    /**
     * Returns true when the no-argument list() has at least one row; the cursor is closed on every
     * path.
     */
    public boolean isCountContact() {
        final Cursor cursor = RosterTable.getInstance().list();
        try {
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * account is only copied into each RosterContact and does not filter the rows, which come from
     * the no-argument list(). The returned collection is a read-only view.
     */
    public Collection<RosterContact> rosterContacts(String account) {
        final Collection<RosterContact> allRosterContacts = new ArrayList<>();
        allRosterContacts.clear();
        final Cursor cursor = RosterTable.getInstance().list();
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        final String user = RosterTable.getUser(cursor);
                        final String nickName = RosterTable.getNickName(cursor);
                        final RosterContact contact = new RosterContact(account, user, nickName);
                        allRosterContacts.add(contact);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        return Collections.unmodifiableCollection(allRosterContacts);
    }



    public String nameFriend(String user) {
        final Cursor cursor = RosterTable.getInstance().friends(user, Fields.USER + " COLLATE NOCASE" + " ASC");
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        final String userName = RosterTable.getUser(cursor);
                        if (!user.contains(XmppStringUtils.parseLocalpart(userName))) {
                            return "";
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        return "";
    }

    /**
     * Looks only at the first row from friends(user). It returns true when user contains that
     * row's local part, the text before '@'. For example, user "amy@host" with the stored row
     * "amy@host" gives the local part "amy", so the result is true. No row, or only a blocked row,
     * gives false.
     */
    public boolean isFriend(String user) {
        final Cursor cursor = RosterTable.getInstance().friends(user, Fields.USER + " COLLATE NOCASE" + " ASC");
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        final String userName = RosterTable.getUser(cursor);
                        if (user.contains(XmppStringUtils.parseLocalpart(userName))) {
                            return true;
                        } else {
                            return false;
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    public  ArrayList<RosterContact> rosterContactsArray(String account) {
        final ArrayList<RosterContact> allRosterContact = new ArrayList<>();
        allRosterContact.clear();
        // The query already orders the rows by nick name, ignoring case.
        final Cursor cursor = RosterTable.getInstance().listAlluser(account, Fields.NICK_NAME + " COLLATE NOCASE" + " ASC");
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        final String user = RosterTable.getUser(cursor);
                        final String nickName = RosterTable.getNickName(cursor);
                        final RosterContact contact = new RosterContact(account, user, nickName);
                        allRosterContact.add(contact);
                    } while (cursor.moveToNext());
                }
                // Re-sorts by each contact's name with String.compareTo, which is case-sensitive,
                // so "Zoe" comes before "adam"; this order replaces the query's. The sort runs
                // only when the cursor had rows.
                Collections.sort(allRosterContact, new Comparator<RosterContact>() {
                    @Override
                    public int compare(RosterContact r1, RosterContact r2) {
                        return r1.name.compareTo(r2.name);
                    }
                });
            }
        } finally {
            cursor.close();
        }
        return allRosterContact;
    }


    /**
     * Returns true when a row for this account and user exists, whether blocked or not.
     */
    public boolean isRemove(String account, String user) {
        final SQLiteDatabase database = databaseManager.getReadableDatabase();
        Cursor cursor = database.query(NAME, PROJECTION,
                Fields.ACCOUNT + " = ? AND " + Fields.USER + " = ? ", new String[]{account, user},
                null, null, null);
        try {
            if (cursor.getCount() > 0) {
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Synchronized on the instance rather than on writeLock, so it can run at the same time as
     * write. An empty account or userId leaves the table unchanged.
     */
    public synchronized void removeFriend(String account, String userId) {
        if (account.isEmpty() || userId.isEmpty()) return;
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        db.delete(RosterTable.NAME, Fields.ACCOUNT + " = ? AND " + Fields.USER + " = ? ", new String[]{account, userId});
    }

    /**
     * Sets the matching row's block flag to data. An empty userId returns before any write, but
     * account is not checked for emptiness.
     */
    public synchronized void updateBlock(String account, String userId, int data) {
        String[] argument = {account, userId};
        if (userId.isEmpty()) return;
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Fields.USER_BLOCK, data);
        db.update(RosterTable.NAME, values, Fields.ACCOUNT + " = ? AND " + Fields.USER + " = ?", argument);
    }

    /**
     * Column names shared by the schema, the queries and the cursor readers; the block flag is
     * stored in the column "isBlock".
     */
    private static final class Fields implements BaseColumns {

        public static final String USER = "user";
        public static final String ACCOUNT = "account";
        public static final String NICK_NAME = "nick_name";
        public static final String STATUS = "status";
        public static final String STATUS_MODE = "status_mode";
        public static final String AVATAR = "avatar";
        public static final String USER_BLOCK = "isBlock";

    }


}
