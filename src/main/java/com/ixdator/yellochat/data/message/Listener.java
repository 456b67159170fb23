package com.ixdator.yellochat.data.message;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Callbacks of the message receipt managers.
 */
public interface Listener {

    /**
     * Called by ReadReceivedMng for each incoming read element, with the id of the message that
     * was read and the stanza that carried it.
     */
    interface ReadReceiptReceivedListener {
        void onReadReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt);
    }
}
