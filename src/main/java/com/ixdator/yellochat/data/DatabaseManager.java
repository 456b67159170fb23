/*
 * A single SQLiteOpenHelper for the app, built eagerly when the class is initialized. Registered
 * tables are kept in registration order. On first creation each builds its schema, and on a
 * version increase each migrates itself, which for AbstractTable subclasses means dropping and
 * recreating. The list is synchronized because registration and opening may happen on different
 * threads.
 */
package com.ixdator.yellochat.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database. Tables register themselves with addTable from their static blocks,
 * which must run before the database is first opened (Application.onCreate touches them).
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "yellochat.db";
    /**
     * Raising this makes onUpgrade run migrate on every registered table at the next open.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Created during class initialization, so Application.getInstance must already be set when
     * this class is first used.
     */
    private static final DatabaseManager instance = new DatabaseManager();

    private final List<DatabaseTable> registeredTables;

    public static DatabaseManager getInstance() {
        return instance;
    }

    private DatabaseManager() {
        super(Application.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
        registeredTables = new ArrayList<>();
    }

    public void addTable(DatabaseTable table) {
        synchronized (registeredTables) {
            registeredTables.add(table);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (registeredTables) {
            // A table added after the database was first created never has create called here.
            for (DatabaseTable table : registeredTables) {
                table.create(db);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogManager.i(this, "Migrate database from " + oldVersion + " to " + newVersion);
        synchronized (registeredTables) {
            for (DatabaseTable table : registeredTables) {
                table.migrate(db, oldVersion);
            }
        }
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        LogManager.i(DatabaseManager.class.getSimpleName(), sql);
        db.execSQL(sql);
    }
}
