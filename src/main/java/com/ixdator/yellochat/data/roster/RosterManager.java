/*
 * Hooks each Smack connection created after this class is initialized and mirrors its roster into
 * RosterTable. Roster callbacks arrive on Smack's threads. Presence is recorded at once in the
 * presences map under its lock, while each table change the listeners trigger (add, update,
 * delete, stale-entry removal, going offline) is queued on the single worker executor and so runs
 * in submission order. getStatusMode, getStatusText and createContact read the same map under the
 * same lock. When the connection closes, the account's presences are dropped and its non-room
 * contacts are rewritten as unavailable.
 */
package com.ixdator.yellochat.data.roster;

import android.database.Cursor;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.account.AccountItem;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.account.StatusMode;
import com.ixdator.yellochat.data.extension.avatar.AvatarManager;
import com.ixdator.yellochat.data.extension.muc.MUCManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jxmpp.util.XmppStringUtils;

/**
 * Keeps RosterTable in step with the server roster of each account: entries, names, the best
 * presence of each contact and the hash of its vCard photo. Table writes run on one worker
 * thread, since vCards are loaded on the way.
 */
public class RosterManager {

    private static final String LOG_TAG = RosterManager.class.getSimpleName();

    /**
     * Assigned before the static block below runs, because static initializers run in textual
     * order, so the creation listener never sees a null instance.
     */
    private static final RosterManager instance = new RosterManager();

    public static RosterManager getInstance() {
        return instance;
    }

    static {
        // Only connections created after this class is initialized get the listeners; the roster
        // events of an earlier connection are not mirrored.
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                instance.onConnectionCreated(connection);
            }
        });
    }

    /**
     * Received presences by account and user (see getKey).
     */
    private final Map<String, ResourceContainer> presences;

    /**
     * A single worker thread, so queued table tasks never overlap and run in the order the
     * callbacks queued them.
     */
    private final ExecutorService executor;

    private RosterManager() {
        presences = new HashMap<>();
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Roster sync");
                // A daemon thread, so pending syncs do not keep the VM from exiting.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    private void onConnectionCreated(final XMPPConnection connection) {
        final Roster roster = Roster.getInstanceFor(connection);
        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> users) {
                // Only added entries reload the vCard photo; updated entries reuse the avatar
                // bytes AvatarManager already has.
                syncLater(connection, users, true);
            }

            @Override
            public void entriesUpdated(Collection<String> users) {
                syncLater(connection, users, false);
            }

            @Override
            public void entriesDeleted(final Collection<String> users) {
                // The account is taken from the connection's bare jid on the callback thread,
                // before the task is queued.
                final String account = XmppStringUtils.parseBareJid(connection.getUser());
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (String user : users) {
                            RosterTable.getInstance().removeFriend(account, user);
                            LogManager.i(LOG_TAG, "removed " + user + " from " + account);
                        }
                    }
                });
            }

            @Override
            public void presenceChanged(Presence presence) {
                onPresenceChanged(connection, presence);
            }
        });
        roster.addRosterLoadedListener(new RosterLoadedListener() {
            @Override
            public void onRosterLoaded(Roster roster) {
                // Runs once the server roster is loaded, so entries that vanished while the
                // account was away can be found by comparing the table with it.
                removeMissing(connection);
            }
        });
        connection.addConnectionListener(new AbstractConnectionListener() {
            // The bare jid captured at authentication. It stays null when the connection closes
            // before logging in, and onDisconnected then does nothing.
            private String account;

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                account = XmppStringUtils.parseBareJid(connection.getUser());
            }

            @Override
            public void connectionClosed() {
                onDisconnected(account);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                onDisconnected(account);
            }
        });
    }

    private void syncLater(final XMPPConnection connection, final Collection<String> users,
                           final boolean loadAvatar) {
        // The account is fixed when the task is queued; the users collection is iterated later, on
        // the worker thread.
        final String account = XmppStringUtils.parseBareJid(connection.getUser());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String user : users) {
                    syncContact(connection, account, user, loadAvatar);
                }
            }
        });
    }

    private void onPresenceChanged(final XMPPConnection connection, Presence presence) {
        final String account = XmppStringUtils.parseBareJid(connection.getUser());
        final String user = XmppStringUtils.parseBareJid(presence.getFrom());
        // Splits the sender's full jid into the bare user, which keys the container, and the
        // resource, which keys one ResourceItem inside it.
        final String resource = XmppStringUtils.parseResource(presence.getFrom());
        synchronized (presences) {
            ResourceContainer container = presences.get(getKey(account, user));
            // A container is created on the first presence from the user, whether that presence is
            // available or not.
            if (container == null) {
                container = new ResourceContainer();
                presences.put(getKey(account, user), container);
            }
            // An available presence replaces the resource's item and an unavailable one drops it.
            // updateBest runs inside the same lock, so readers never see the container between the
            // change and the recomputed best.
            if (presence.isAvailable()) {
                container.put(resource, new ResourceItem(resource, StatusMode.createStatusMode(presence),
                        presence.getStatus(), presence.getPriority()));
            } else {
                container.remove(resource);
            }
            container.updateBest();
        }
        LogManager.i(LOG_TAG, "presence of " + presence.getFrom() + " for " + account + ": "
                + StatusMode.createStatusMode(presence));
        // The task reads the map when it runs, so it writes whatever presence is current then, not
        // necessarily this one.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncContact(connection, account, user, false);
            }
        });
    }

    /**
     * Writes the roster entry of the user with its presence; the vCard is loaded again when
     * loadAvatar, else the known photo is kept.
     */
    private void syncContact(XMPPConnection connection, String account, String user, boolean loadAvatar) {
        RosterEntry entry = Roster.getInstanceFor(connection).getEntry(user);
        // A user with no roster entry is not written; that user's presence stays only in the map.
        if (entry == null) {
            return;
        }
        // With loadAvatar the photo is fetched over the connection through AvatarManager;
        // otherwise AvatarManager's stored bytes are used.
        byte[] avatar = loadAvatar ? AvatarManager.getInstance().loadAvatar(connection, user)
                : AvatarManager.getInstance().getAvatarBytes(user);
        RosterContact contact = new RosterContact(account, user, getEntryName(entry));
        // The status comes from the presences map, not from the entry, so a contact with no known
        // presence is written unavailable with empty text.
        contact.setStatus(getStatusMode(account, user), getStatusText(account, user));
        contact.setAvatarByte(avatar);
        writeContact(account, contact);
    }

    private static String getEntryName(RosterEntry entry) {
        String name = entry.getName();
        // A null or empty roster name falls back to the part of the entry's jid before the @.
        return name == null || name.isEmpty() ? XmppStringUtils.parseLocalpart(entry.getUser()) : name;
    }

    /**
     * Contacts that left the server roster while the account was away leave the table too; rooms
     * stay.
     */
    private void removeMissing(final XMPPConnection connection) {
        final String account = XmppStringUtils.parseBareJid(connection.getUser());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Roster roster = Roster.getInstanceFor(connection);
                // Each contact in the table is checked against the live roster; only those with no
                // entry and no room in MUCManager are removed.
                for (RosterContact contact : RosterTable.getInstance().rosterContactsArray(account)) {
                    if (roster.getEntry(contact.getUser()) == null
                            && !MUCManager.getInstance().hasRoom(account, contact.getUser())) {
                        RosterTable.getInstance().removeFriend(account, contact.getUser());
                        LogManager.i(LOG_TAG, contact.getUser() + " is no longer in the roster of " + account);
                    }
                }
            }
        });
    }

    /**
     * Without a connection no presence is known: contacts are written unavailable.
     */
    private void onDisconnected(final String account) {
        // Null when the connection closed before authenticating; nothing keyed by this account
        // needs clearing then.
        if (account == null) {
            return;
        }
        // Presences are cleared at once, under the lock, so getStatusMode reads unavailable for
        // this account even before the table is rewritten.
        synchronized (presences) {
            Iterator<String> keys = presences.keySet().iterator();
            while (keys.hasNext()) {
                // Keys are the account, a slash and the user. The slash keeps account "acc" from
                // clearing the keys of an account "acc2".
                if (keys.next().startsWith(account + "/")) {
                    keys.remove();
                }
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (RosterContact old : RosterTable.getInstance().rosterContactsArray(account)) {
                    // Rooms are skipped and keep the status their rows hold.
                    if (MUCManager.getInstance().hasRoom(account, old.getUser())) {
                        continue;
                    }
                    // The raw stored name is used rather than getName, so a contact without a name
                    // keeps an empty name instead of taking its user.
                    RosterContact contact = new RosterContact(account, old.getUser(), old.name);
                    contact.setStatus(StatusMode.unavailable, "");
                    // The avatar is AvatarManager's stored bytes; nothing is fetched while
                    // disconnected.
                    contact.setAvatarByte(AvatarManager.getInstance().getAvatarBytes(old.getUser()));
                    writeContact(account, contact);
                }
            }
        });
    }

    /**
     * Writes the contact into RosterTable; a blocked contact stays blocked.
     */
    public void writeContact(String account, RosterContact contact) {
        // Called from the worker and also from createContact on the caller's thread. A user with
        // no row yet counts as not blocked.
        boolean blocked = false;
        Cursor cursor = RosterTable.getInstance().list(account, contact.getUser());
        try {
            if (cursor.moveToFirst()) {
                blocked = RosterTable.getIsUserBlock(cursor) == 1;
            }
        } finally {
            cursor.close();
        }
        RosterTable.getInstance().write(account, contact);
        // The block read before the write is set again after it, so rewriting the row does not
        // lose a block the row had.
        if (blocked) {
            RosterTable.getInstance().updateBlock(account, contact.getUser(), 1);
        }
    }

    /**
     * The logged in connection of the account.
     */
    public XMPPConnection getConnection(String account) throws NetworkException {
        AccountItem accountItem = AccountManager.getInstance().getAccount(account);
        // Throws NOT_CONNECTED when the account is unknown or has no connection thread, and again
        // when there is no connection or it is not authenticated. Callers get either an
        // authenticated connection or the exception.
        if (accountItem == null || accountItem.getConnectionThread() == null) {
            throw new NetworkException(R.string.NOT_CONNECTED);
        }
        XMPPConnection connection = accountItem.getConnectionThread().getXMPPConnection();
        if (connection == null || !connection.isAuthenticated()) {
            throw new NetworkException(R.string.NOT_CONNECTED);
        }
        return connection;
    }

    /**
     * Adds the user to the account's server roster and to RosterTable.
     */
    public void createContact(String account, String user, String name, Collection<String> groups)
            throws NetworkException, SmackException.NotLoggedInException, SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        XMPPConnection connection = getConnection(account);
        // The server entry is made first; if createEntry throws, nothing is written to the table.
        // groups must not be null.
        Roster.getInstanceFor(connection).createEntry(user, name, groups.toArray(new String[groups.size()]));
        // Same fallback as getEntryName: without a name, the part of the jid before the @ is used.
        RosterContact contact = new RosterContact(account, user,
                name == null || name.isEmpty() ? XmppStringUtils.parseLocalpart(user) : name);
        // A presence from the user that has already arrived is used; otherwise the contact is
        // written unavailable.
        contact.setStatus(getStatusMode(account, user), getStatusText(account, user));
        contact.setAvatarByte(AvatarManager.getInstance().getAvatarBytes(user));
        writeContact(account, contact);
        LogManager.i(LOG_TAG, "created " + user + " in the roster of " + account);
    }

    /**
     * A RosterContact when the user is in the account's contact list, else a plain contact.
     */
    public AbstractContact getBestContact(String account, String user) {
        Cursor cursor = RosterTable.getInstance().list(account, user);
        try {
            if (cursor.moveToFirst()) {
                // A row for the user yields a RosterContact named by the stored nickname. Its
                // status is then read lazily from that row.
                return new RosterContact(account, user, RosterTable.getNickName(cursor));
            }
        } finally {
            cursor.close();
        }
        return new AbstractContact(account, user);
    }

    public StatusMode getStatusMode(String account, String user) {
        ResourceItem best = getBest(account, user);
        // No container and no best resource both read as unavailable; getStatusText likewise gives
        // empty text.
        return best == null ? StatusMode.unavailable : best.getStatusMode();
    }

    public String getStatusText(String account, String user) {
        ResourceItem best = getBest(account, user);
        return best == null ? "" : best.getStatusText();
    }

    private ResourceItem getBest(String account, String user) {
        // Locked because Smack callbacks and the worker read and write the map on other threads.
        synchronized (presences) {
            ResourceContainer container = presences.get(getKey(account, user));
            return container == null ? null : container.getBest();
        }
    }

    private static String getKey(String account, String user) {
        // onDisconnected matches this slash-terminated account prefix when it drops an account's
        // presences.
        return account + "/" + user;
    }
}
