package com.ixdator.yellochat.data.extension.blocking;

import io.realm.RealmObject;

/**
 * A blocked jid kept in Realm; BlockedContactRealmProxy backs these accessors with a Realm row.
 */
public class BlockedContact extends RealmObject {

    private String fullJid;

    public BlockedContact() {
    }

    public BlockedContact(String fullJid) {
        this.fullJid = fullJid;
    }

    public String getFullJid() {
        return fullJid;
    }

    public void setFullJid(String fullJid) {
        this.fullJid = fullJid;
    }
}
