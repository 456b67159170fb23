/*
 * Defines the sticker database's file name and schema version and, for each of four tables (packs,
 * their items, per-user usage records and a per-user recent list), its name, column names, default
 * sort order and CREATE and DROP statements. DBHandler builds its queries and inserts from these
 * constants, so renaming a column here changes the create SQL and the query SQL together. Tables
 * that already exist on a device keep their old columns, because creation uses IF NOT EXISTS.
 */
package github.ankushsachdeva.emojicon.data;

public class DBInfo {

	public static final String DEFAULT_NULL_COLUMN = null;
	public static final String DEFAULT_ORDER_BY = "_id ASC";
	
	public static final String DATABASE_NAME = "sticker.db";
	public static final int DATABASE_VERSION = 2;	
	
	public static class Stickers{
		
		public static final String TABLE_NAME = "stickers";
		
		/**
		 * The primary key has no AUTOINCREMENT: ids come from the caller (DBHandler.addSticker
		 * writes Sticker.referenceid), and the key keeps one row per pack id.
		 */
		public static final String KEY_ID = "id";
		public static final String KEY_NAME = "name";
		public static final String KEY_ITEM_COUNT = "item_count";
		public static final String KEY_ICON_THUMB = "icon_thumb";
		public static final String KEY_EXPIRY_DATE = "expiry_date";
		public static final String KEY_PRELOADED = "preloaded";
		public static final String KEY_TYPE = "type";
		
		public static final String TABLE_SORT_ORDER = KEY_ID + " ASC";
		
		public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " "
				+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_NAME + " TEXT NOT NULL, "
				+ KEY_ITEM_COUNT + " INTEGER NOT NULL, "
				+ KEY_ICON_THUMB + " TEXT NOT NULL, "
				+ KEY_EXPIRY_DATE + " TEXT, "
				+ KEY_PRELOADED + " INTEGER, "
				+ KEY_TYPE +" TEXT "				
				+ ");";

		public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	
	public static class StickerUsage{
		
		public static final String TABLE_NAME = "sticker_usage";
		
		public static final String KEY_ID = "id";		
		public static final String KEY_STICKER_ID = "sticker_id";
		public static final String KEY_OWNER_ID = "owner_id";
		public static final String KEY_INSTALL_DATE = "install_date";
		public static final String KEY_TYPE = "type";
		
		public static final String TABLE_SORT_ORDER = KEY_ID + " ASC";
		
		public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " "
				+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_STICKER_ID + " INTEGER, "
				+ KEY_OWNER_ID + " TEXT NOT NULL, "
				+ KEY_INSTALL_DATE + " TEXT NOT NULL,"
				+ KEY_TYPE +" TEXT "
				+ ");";
		
		public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	
	public static class StickerItems{
		
		public static final String TABLE_NAME = "sticker_items";
		
		public static final String KEY_ID = "id";
		public static final String KEY_STICKER_ID = "sticker_id";
		public static final String KEY_MEDIA_TYPE = "media_type";
		public static final String KEY_THUMB = "thumb";		
		
		public static final String TABLE_SORT_ORDER = KEY_ID + " ASC";
		
		public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " "
				+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_STICKER_ID + " INTEGER NOT NULL, "
				+ KEY_MEDIA_TYPE + " TEXT, "
				+ KEY_THUMB + " TEXT NOT NULL" 
				+ ");";
		
		public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
	
	public static class RecentContent{
		
		public static final String TABLE_NAME = "recent_emotion";
		
		public static final String KEY_ID = "id";
		public static final String KEY_LOGGEDID = "loggedid";		
		public static final String KEY_ITEM_ID = "item_id";
		public static final String KEY_PRELOADED = "preloaded";
		public static final String KEY_TYPE = "type";
		public static final String KEY_SMILEY = "smiley";
		
		
		
		/**
		 * Same descending id order that getRecentStickers applies to this table.
		 */
		public static final String TABLE_SORT_ORDER = KEY_ID + " DESC";
		
		public static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " "
				+ "("				
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_LOGGEDID + " TEXT NOT NULL, "
				+ KEY_ITEM_ID + " INTEGER, "
				+ KEY_PRELOADED + " INTEGER, "
				+ KEY_TYPE + " TEXT NOT NULL, "
				+ KEY_SMILEY + " TEXT "
				+ ");";
		
		public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	}
}
