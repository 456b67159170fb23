package com.ixdator.yellochat.data.message;

import com.ixdator.yellochat.data.BaseUIListener;

public interface OnChatChangedListener extends BaseUIListener {
    /**
     * Receives a changed chat's user and account, and whether network state changed.
     */
    void onChatChanged(String user, String account, boolean isNetStateChanged);
}
