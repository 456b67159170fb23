package com.ixdator.yellochat.data.roster;

import android.database.Cursor;

import com.ixdator.yellochat.data.account.StatusMode;

/**
 * A contact of an account's roster, as RosterTable lists it. RosterManager sets the status and
 * the avatar before it writes the contact; otherwise the status is read from the contact's row.
 */
public class RosterContact extends AbstractContact {

    /**
     * Roster name; RosterTable sorts the contact list on it.
     */
    final String name;

    private StatusMode statusMode;

    private String statusText;

    private byte[] avatarByte;

    public RosterContact(String account, String user, String name) {
        super(account, user);
        this.name = name == null ? "" : name;
    }

    @Override
    public String getName() {
        return name.isEmpty() ? user : name;
    }

    /**
     * Set by RosterManager, else as the contact's row holds it (a room keeps its subject there).
     */
    @Override
    public StatusMode getStatusMode() {
        if (statusMode == null) {
            readStatus();
        }
        return statusMode == null ? super.getStatusMode() : statusMode;
    }

    @Override
    public String getStatusText() {
        if (statusText == null) {
            readStatus();
        }
        return statusText == null ? super.getStatusText() : statusText;
    }

    private void readStatus() {
        final Cursor cursor = RosterTable.getInstance().list(account, user);
        try {
            if (cursor.moveToFirst()) {
                setStatus(StatusMode.valueOf(RosterTable.getStatusMode(cursor)), RosterTable.getStatus(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    public void setStatus(StatusMode statusMode, String statusText) {
        this.statusMode = statusMode;
        this.statusText = statusText == null ? "" : statusText;
    }

    /**
     * The vCard photo, or null when the contact has none.
     */
    public byte[] getAvatarByte() {
        return avatarByte;
    }

    public void setAvatarByte(byte[] avatarByte) {
        this.avatarByte = avatarByte;
    }
}
