package com.ixdator.yellochat.data.message;

import java.util.Date;

/**
 * One message of a chat, kept in memory by MessageManager. For a room, user is the room and
 * resource is the sender's room nickname.
 */
public class MessageItem {

    private final String account;
    private final String user;
    private final String resource;
    private final String text;
    private final Date timestamp;
    private final boolean incoming;
    private final String packetId;

    /**
     * For a room message: the jid the read status answer goes to. Null for a chat message.
     */
    private final String senderJid;

    /**
     * Whether the sender asked to be told when this incoming message is read.
     */
    private final boolean readRequested;

    /**
     * Outgoing: a read receipt came back. Incoming: the message was shown (and answered).
     */
    private boolean read;

    public MessageItem(String account, String user, String resource, String text, Date timestamp,
                       boolean incoming, String packetId, String senderJid, boolean readRequested) {
        this.account = account;
        this.user = user;
        this.resource = resource;
        this.text = text;
        this.timestamp = timestamp;
        this.incoming = incoming;
        this.packetId = packetId;
        this.senderJid = senderJid;
        this.readRequested = readRequested;
        this.read = false;
    }

    public String getAccount() {
        return account;
    }

    public String getUser() {
        return user;
    }

    public String getResource() {
        return resource;
    }

    public String getText() {
        return text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public String getPacketId() {
        return packetId;
    }

    public String getSenderJid() {
        return senderJid;
    }

    public boolean isReadRequested() {
        return readRequested;
    }

    public boolean isRead() {
        return read;
    }

    void setRead(boolean read) {
        this.read = read;
    }
}
