/*
 * Opens the local SQLite database that holds sticker packs, their items, per-owner usage and
 * recent emoticons, at schema version 2. The framework calls onCreate on first open and onUpgrade
 * when the stored version is lower. Both methods run the same four CREATE statements, so a schema
 * change has to be made in each place that lists them.
 */
package github.ankushsachdeva.emojicon.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The host Sqlite database manager.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String CLASSTAG = DBOpenHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "sticker.db";
    /**
     * Raising this number makes the framework call onUpgrade on the next open. Any target other
     * than 1 drops all four tables there, so stored stickers and history are lost.
     */
    private static final int DATABASE_VERSION = 2;


    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so calling this on a database that already has some
        // of the tables only adds the missing ones. A failing statement is logged and swallowed,
        // which leaves the later tables uncreated while the open still succeeds.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS stickers (id INTEGER PRIMARY KEY, " +
                    "name TEXT NOT NULL, item_count INTEGER NOT NULL, " +
                    "icon_thumb TEXT NOT NULL, expiry_date TEXT, preloaded INTEGER, type TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS sticker_items (id INTEGER PRIMARY KEY, sticker_id INTEGER NOT NULL, " +
                    "media_type TEXT, thumb TEXT NOT NULL);");
            db.execSQL("CREATE TABLE IF NOT EXISTS sticker_usage (id INTEGER PRIMARY KEY AUTOINCREMENT, sticker_id INTEGER, " +
                    "owner_id TEXT NOT NULL, install_date TEXT NOT NULL,type TEXT );");
            db.execSQL("CREATE TABLE IF NOT EXISTS recent_emotion (id INTEGER PRIMARY KEY, loggedid TEXT NOT NULL, " +
                    "item_id INTEGER, preloaded INTEGER, type TEXT NOT NULL, smiley TEXT );");
        } catch (SQLException e) {
            Log.e(CLASSTAG, "Failed create table!", e);
        }
    }

    /**
     * Left empty so that opening a database whose stored version is higher does not throw, as the
     * SQLiteOpenHelper default would. The existing tables stay as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Target version 2 rebuilds from scratch: all rows in the four tables are discarded
            // before onCreate recreates the tables.
            if (newVersion == 2){
                db.execSQL("DROP TABLE IF EXISTS stickers");
                db.execSQL("DROP TABLE IF EXISTS sticker_items");
                db.execSQL("DROP TABLE IF EXISTS sticker_usage");
                db.execSQL("DROP TABLE IF EXISTS recent_emotion");
                onCreate(db);
            }else if(newVersion == 1){
                db.execSQL("CREATE TABLE IF NOT EXISTS stickers (id INTEGER PRIMARY KEY, " +
                        "name TEXT NOT NULL, item_count INTEGER NOT NULL, " +
                        "icon_thumb TEXT NOT NULL, expiry_date TEXT, preloaded INTEGER, type TEXT );");
                db.execSQL("CREATE TABLE IF NOT EXISTS sticker_items (id INTEGER PRIMARY KEY, sticker_id INTEGER NOT NULL, " +
                        "media_type TEXT, thumb TEXT NOT NULL);");
                db.execSQL("CREATE TABLE IF NOT EXISTS sticker_usage (id INTEGER PRIMARY KEY AUTOINCREMENT, sticker_id INTEGER, " +
                        "owner_id TEXT NOT NULL, install_date TEXT NOT NULL,type TEXT );");
                db.execSQL("CREATE TABLE IF NOT EXISTS recent_emotion (id INTEGER PRIMARY KEY, loggedid TEXT NOT NULL, " +
                        "item_id INTEGER, preloaded INTEGER, type TEXT NOT NULL, smiley TEXT );");
            }else{
                db.execSQL("DROP TABLE IF EXISTS stickers");
                db.execSQL("DROP TABLE IF EXISTS sticker_items");
                db.execSQL("DROP TABLE IF EXISTS sticker_usage");
                db.execSQL("DROP TABLE IF EXISTS recent_emotion");
                onCreate(db);
            }
        } catch (Exception e) {
            Log.e(CLASSTAG, "Failed upgrade table!", e);
        }
    }
}
