/*
 * Shared constants for the emoji and sticker code: time spans, sizes, service address prefixes,
 * storage paths under the external storage root, and values stored in or matched against sticker
 * data.
 */
package github.ankushsachdeva.emojicon;

import android.os.Environment;

public class Constans {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, which fits in int before widening to long.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000; // in milliseconds

	public static final long ONE_WEEK = 7 * ONE_DAY; // in milliseconds

	public static final int DEFAULT_CHUNK_SIZE = 128;

	/**
	 * 4 × 1024 × 1024 = 4,194,304 bytes.
	 */
	public static final int DEFAULT_CACHE_SIZE = 4 * 1024 * 1024; // in Bytes

	public static final int FLAG_PRELOADED_FALSE = 0; // Sticker not preloaded yet

	public static final int FLAG_PRELOADED_TRUE = 1; // Sticker already preloaded

	public static final String YELLOCHAT_API_ADDR = "http://api.messenger.example/";

	public static final String YELLOCHAT_CDN_ADDR = "http://cdn.messenger.example/";

	public static final String AVATAR_URL = "http://api.messenger.example/image.php?tp=photo128&fmt=png&img=";

	/**
	 * Resolved once when the class loads.
	 */
	public static final String MEDIA_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YelloChat Messenger";

	public static final String MEDIA_CACHE_PATH = MEDIA_CACHE_DIR + "/icache";

	public static final String STICKER_CACHE_PATH = MEDIA_CACHE_DIR + "/stickers";

	//Database Constants
	public static final String RECENT_NAME_STICKER = "sticker";
	public static final String STICKER_FILTER_FREE = "free";
	public static final String STICKER_FILTER_PAID = "paid";
	public static final String STICKER_TYPE_STICKER = "stickers";
	/**
	 * Ends with a slash so file names can be appended directly.
	 */
	public static final String ZIP_LOCATION = Environment.getExternalStorageDirectory() + "/tmp/";
}
