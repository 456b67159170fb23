package com.ixdator.yellochat.data.roster;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.ixdator.yellochat.data.account.StatusMode;
import com.ixdator.yellochat.data.entity.BaseEntity;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;

import org.jxmpp.util.XmppStringUtils;

/**
 * A user seen from an account: a roster contact (RosterContact), or anybody else, e.g. a room
 * member that is not in the roster. Status comes from the presence RosterManager has received.
 */
public class AbstractContact extends BaseEntity {

    public AbstractContact(String account, String user) {
        super(account, user);
    }

    /**
     * Users outside the roster go by their jid; the screens cut it down to the local part.
     */
    public String getName() {
        return user;
    }

    /**
     * Display name of a room member (nickname = the member's bare jid) for this contact's account.
     */
    public String getNameIsRoom(String nickname) {
        return getRosterName(nickname);
    }

    /**
     * Display name of the occupant with this nickname (the member's bare jid).
     */
    public String getNameContact(String nickname) {
        return getRosterName(nickname);
    }

    /**
     * The name the account's roster gives the jid, else the jid's local part.
     */
    protected String getRosterName(String jid) {
        final String bareJid = XmppStringUtils.parseBareJid(jid);
        final Cursor cursor = RosterTable.getInstance().list(account, bareJid);
        try {
            if (cursor.moveToFirst()) {
                final String name = RosterTable.getNickName(cursor);
                if (name != null && !name.isEmpty()) {
                    return name;
                }
            }
        } finally {
            cursor.close();
        }
        return XmppStringUtils.parseLocalpart(bareJid);
    }

    public StatusMode getStatusMode() {
        return RosterManager.getInstance().getStatusMode(account, user);
    }

    public String getStatusText() {
        return RosterManager.getInstance().getStatusText(account, user);
    }

    public Drawable getAvatar() {
        return AvatarManager.getInstance().getUserAvatar(user);
    }
}
