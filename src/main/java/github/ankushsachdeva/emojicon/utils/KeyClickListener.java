package github.ankushsachdeva.emojicon.utils;

/**
 * Receives the value of a clicked sticker key, e.g. the sticker URI built by SchemeUri, or a
 * product id in MyStickers.
 */
public interface KeyClickListener {

    void keyClickedIndex(String index);
}
