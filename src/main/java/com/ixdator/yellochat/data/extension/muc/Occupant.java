/*
 * Holds one room occupant as MUCManager builds it from a presence before passing it to
 * OccupantTable.write. Only the nickname is fixed at construction; every other field is set
 * afterwards.
 */
package com.ixdator.yellochat.data.extension.muc;

import com.ixdator.xmpp.muc.Affiliation;
import com.ixdator.xmpp.muc.Role;
import com.ixdator.yellochat.data.account.StatusMode;

/**
 * One occupant of a room. The nickname is the member's bare jid (see MUCManager); role and
 * affiliation stay null until set.
 */
public class Occupant {

    private final String nickname;

    /**
     * As MUCManager sets it, this is the member's bare jid, or the nickname when the room hides
     * real jids.
     */
    private String jid;

    private Role role;

    private Affiliation affiliation;

    private String statusText;

    private StatusMode statusMode;

    public Occupant(String nickname) {
        this.nickname = nickname;
        // The defaults make an occupant whose presence details are never set read as offline with
        // no status text.
        this.statusText = "";
        this.statusMode = StatusMode.unavailable;
    }

    public String getNickname() {
        return nickname;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Affiliation getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(Affiliation affiliation) {
        this.affiliation = affiliation;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public StatusMode getStatusMode() {
        return statusMode;
    }

    public void setStatusMode(StatusMode statusMode) {
        this.statusMode = statusMode;
    }
}
