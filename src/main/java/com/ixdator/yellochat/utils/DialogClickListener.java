/*
 * Callback receiving which of a dialog's yes and no buttons was pressed.
 */
package com.ixdator.yellochat.utils;

public interface DialogClickListener {
    void onNoClick();
    void onYesClick();
}
