package com.ixdator.yellochat.data.roster;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.notification.NotificationManager;
import com.ixdator.yellochat.utils.CursorPhoneContact;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jxmpp.util.XmppStringUtils;

/**
 * Presence subscriptions. An incoming request is accepted at once when the sender is already in
 * the account's roster or its number (the jid's local part) is in the phone book; any other
 * waits for acceptSubscription or discardSubscription and shows a notification.
 */
public class PresenceManager {

    private static final String LOG_TAG = PresenceManager.class.getSimpleName();

    private static final PresenceManager instance = new PresenceManager();

    public static PresenceManager getInstance() {
        return instance;
    }

    static {
        // Roster must leave subscription requests to us.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(final XMPPConnection connection) {
                connection.addAsyncStanzaListener(new StanzaListener() {
                    @Override
                    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                        instance.onSubscribe(connection, (Presence) packet);
                    }
                }, PresenceTypeFilter.SUBSCRIBE);
            }
        });
    }

    /**
     * Requests waiting for an answer: users by account.
     */
    private final Map<String, Set<String>> requests;

    private PresenceManager() {
        requests = new HashMap<>();
    }

    private void onSubscribe(XMPPConnection connection, Presence presence) throws SmackException.NotConnectedException {
        final String account = XmppStringUtils.parseBareJid(connection.getUser());
        final String user = XmppStringUtils.parseBareJid(presence.getFrom());
        final boolean inRoster = Roster.getInstanceFor(connection).getEntry(user) != null;
        LogManager.i(LOG_TAG, "subscription request from " + user + " to " + account + " in roster: " + inRoster);
        if (inRoster || isInPhoneBook(user)) {
            accept(connection, user);
            LogManager.i(LOG_TAG, "accepted " + user + " for " + account);
            return;
        }
        // Request and notification change together, so that an answer never leaves one behind.
        synchronized (requests) {
            Set<String> users = requests.get(account);
            if (users == null) {
                users = new HashSet<>();
                requests.put(account, users);
            }
            // The server repeats a waiting request at each login.
            if (users.add(user)) {
                NotificationManager.getInstance().onSubscriptionNotification(account, user);
            }
        }
    }

    /**
     * Whether the user's number (the jid's local part) is in the phone book. Without the contacts
     * permission or provider it is not.
     */
    private static boolean isInPhoneBook(String user) {
        try {
            return CursorPhoneContact.checkPhoneContact(Application.getInstance(), XmppStringUtils.parseLocalpart(user));
        } catch (RuntimeException e) {
            LogManager.w(LOG_TAG, "phone book not readable: " + e);
            return false;
        }
    }

    public boolean hasSubscriptionRequest(String account, String user) {
        synchronized (requests) {
            Set<String> users = requests.get(account);
            return users != null && users.contains(user);
        }
    }

    private void removeRequest(String account, String user) {
        synchronized (requests) {
            Set<String> users = requests.get(account);
            if (users != null) {
                users.remove(user);
            }
            NotificationManager.getInstance().removeMessageNotification(account, user);
        }
    }

    /**
     * Asks the user for their presence.
     */
    public void requestSubscription(String account, String user) throws NetworkException {
        send(RosterManager.getInstance().getConnection(account), createPresence(Presence.Type.subscribe, user));
        LogManager.i(LOG_TAG, account + " asked " + user + " for subscription");
    }

    /**
     * Lets the user see the account's presence, and asks for theirs when the account does not
     * have it yet, so that both see each other.
     */
    public void acceptSubscription(String account, String user) throws NetworkException {
        try {
            accept(RosterManager.getInstance().getConnection(account), user);
        } catch (SmackException.NotConnectedException e) {
            throw new NetworkException(R.string.NOT_CONNECTED);
        }
        removeRequest(account, user);
        LogManager.i(LOG_TAG, account + " accepted " + user);
    }

    private static void accept(XMPPConnection connection, String user) throws SmackException.NotConnectedException {
        connection.sendStanza(createPresence(Presence.Type.subscribed, user));
        RosterEntry entry = Roster.getInstanceFor(connection).getEntry(user);
        if (entry == null || ((entry.getType() == RosterPacket.ItemType.none
                || entry.getType() == RosterPacket.ItemType.from) && entry.getStatus() == null)) {
            connection.sendStanza(createPresence(Presence.Type.subscribe, user));
        }
    }

    /**
     * Refuses the user's request.
     */
    public void discardSubscription(String account, String user) throws NetworkException {
        send(RosterManager.getInstance().getConnection(account), createPresence(Presence.Type.unsubscribed, user));
        removeRequest(account, user);
        LogManager.i(LOG_TAG, account + " refused " + user);
    }

    private static Presence createPresence(Presence.Type type, String user) {
        Presence presence = new Presence(type);
        presence.setTo(user);
        return presence;
    }

    private static void send(XMPPConnection connection, Presence presence) throws NetworkException {
        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            throw new NetworkException(R.string.NOT_CONNECTED);
        }
    }
}
