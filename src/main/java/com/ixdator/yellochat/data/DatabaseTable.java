package com.ixdator.yellochat.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Interface for internal database tables that require creation and migration.
 */
public interface DatabaseTable {
    /**
     * Database migration callback.
     *
     * @param db			database reference.
     * @param oldVersion	old database version.
     */
    public void migrate(SQLiteDatabase db, int oldVersion);

    /**
     * Database creation callback.
     *
     * @param db			database reference.
     */
    public void create(SQLiteDatabase db);

    /**
     * Property clear callback.
     */
    public void clear();
}
