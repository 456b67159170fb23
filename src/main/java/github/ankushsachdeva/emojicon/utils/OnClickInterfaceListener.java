/*
 * Callback for two no-argument click events: store and my stickers.
 */
package github.ankushsachdeva.emojicon.utils;

public interface OnClickInterfaceListener {

    void onClickStore();
    void onClickMySticker();
}
