package com.ixdator.yellochat.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's tables: name and projection come from the subclass, the listing queries and
 * clear are shared.
 */
public abstract class AbstractTable implements DatabaseTable {

    /**
     * Column that the room tables key their rows on.
     */
    private static final String ROOM = "room";

    protected abstract String getTableName();

    protected abstract String[] getProjection();

    /**
     * Sort order of list(); null keeps the table's natural order.
     */
    protected String getListOrder() {
        return null;
    }

    /**
     * Tables without their own migration steps are rebuilt empty.
     */
    @Override
    public void migrate(SQLiteDatabase db, int oldVersion) {
        DatabaseManager.execSQL(db, "DROP TABLE IF EXISTS " + getTableName());
        create(db);
    }

    @Override
    public void clear() {
        SQLiteDatabase db = DatabaseManager.getInstance().getWritableDatabase();
        db.delete(getTableName(), null, null);
    }

    /**
     * Every row. The caller must close the cursor.
     */
    public Cursor list() {
        return listSort(getListOrder());
    }

    /**
     * Every row in the given order. The caller must close the cursor.
     */
    public Cursor listSort(String orderBy) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), null, null, null, null, orderBy);
    }

    /**
     * The rows of one room in the given order. The caller must close the cursor.
     */
    public Cursor listWhereRoom(String room, String orderBy) {
        SQLiteDatabase db = DatabaseManager.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), ROOM + " = ?", new String[]{room},
                null, null, orderBy);
    }
}
