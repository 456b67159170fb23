/*
 * Status shared by contacts and accounts. It maps each value to a string resource and turns a
 * received Smack presence into a status. createStatusMode treats a null or non-available presence
 * as unavailable and a missing mode as available. invisible has no presence mode leading to it, so
 * createStatusMode never returns it.
 */
package com.ixdator.yellochat.data.account;

import com.ixdator.yellochat.R;

import org.jivesoftware.smack.packet.Presence;

/**
 * Status of a contact or an account. The names are stored in RosterTable and OccupantTable;
 * the order gives unavailable the level 6.
 */
public enum StatusMode {

    chat,

    available,

    away,

    xa,

    dnd,

    invisible,

    unavailable;

    public boolean isOnline() {
        return this != unavailable;
    }

    public int getStringID() {
        switch (this) {
            case chat:
                return R.string.status_mode_chat;
            case available:
                return R.string.status_mode_available;
            case away:
                return R.string.status_mode_away;
            case xa:
                return R.string.status_mode_xa;
            case dnd:
                return R.string.status_mode_dnd;
            case invisible:
                return R.string.status_mode_invisible;
            // Covers unavailable, the only constant without a case of its own.
            default:
                return R.string.status_mode_unavailable;
        }
    }

    /**
     * The status that a received presence announces.
     */
    public static StatusMode createStatusMode(Presence presence) {
        // Example: a presence of type unavailable gives unavailable even when it carries a mode
        // such as away.
        if (presence == null || presence.getType() != Presence.Type.available) {
            return unavailable;
        }
        Presence.Mode mode = presence.getMode();
        if (mode == null) {
            return available;
        }
        switch (mode) {
            case chat:
                return chat;
            case away:
                return away;
            case xa:
                return xa;
            case dnd:
                return dnd;
            // Presence.Mode.available falls through to here as well.
            default:
                return available;
        }
    }
}
