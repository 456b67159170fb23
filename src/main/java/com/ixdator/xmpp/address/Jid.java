package com.ixdator.xmpp.address;

import org.jxmpp.util.XmppStringUtils;

/**
 * Helpers over jid strings.
 */
public class Jid {

    private Jid() {
    }

    /**
     * The jid without its resource, e.g. "user@host/res" gives "user@host"; null stays null.
     */
    public static String getBareAddress(String user) {
        if (user == null) {
            return null;
        }
        return XmppStringUtils.parseBareJid(user);
    }
}
