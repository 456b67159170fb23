/*
 * Joins, creates and follows multi-user rooms for each account. The static block hooks each new
 * connection: an invitation starts a thread that joins the room and bookmarks it, and
 * authentication starts a thread that reads the bookmarks, marks the stored occupants unavailable
 * and joins each room again. createRoom does its work on the caller's thread and blocks until the
 * server answers or the reply timeout passes. The rooms map, guarded by its own lock, records the
 * rooms each account knows about. listened makes sure presence and subject listeners are attached
 * only once to each MultiUserChat object. Those listeners push occupant presence into
 * OccupantTable and the room subject into RosterManager as a contact row.
 */
package com.ixdator.yellochat.data.extension.muc;

import com.ixdator.xmpp.muc.Affiliation;
import com.ixdator.xmpp.muc.Role;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.account.StatusMode;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.RosterManager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.PresenceListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.SubjectUpdatedListener;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.util.XmppStringUtils;

/**
 * Rooms of the accounts. The account's bare jid is its nickname in every room. A room is kept as
 * a bookmark (joined again at each login), as a row of the contact list (RosterTable) and its
 * members' presence as rows of OccupantTable. An invitation is accepted by joining the room.
 */
public class MUCManager {

    private static final String LOG_TAG = MUCManager.class.getSimpleName();

    private static final MUCManager instance = new MUCManager();

    public static MUCManager getInstance() {
        return instance;
    }

    static {
        // Runs once at class load and applies only to connections created after that.
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                MultiUserChatManager.getInstanceFor(connection).addInvitationListener(new InvitationListener() {
                    @Override
                    public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter,
                                                   String reason, String password, Message message) {
                        // The reason and the message are dropped; only the password is carried
                        // into the join.
                        instance.onInvitation(conn, room, inviter, password);
                    }
                });
                connection.addConnectionListener(new AbstractConnectionListener() {
                    @Override
                    public void authenticated(XMPPConnection connection, boolean resumed) {
                        // The resumed flag is ignored, so a resumed session also triggers reading
                        // the bookmarks and joining again.
                        instance.onAuthenticated(connection);
                    }
                });
            }
        });
    }

    /**
     * Rooms by account: created, joined on invitation or bookmarked.
     */
    private final Map<String, Set<String>> rooms;

    /**
     * Rooms whose presence and subject are already followed.
     */
    private final Set<MultiUserChat> listened;

    private MUCManager() {
        rooms = new HashMap<>();
        // A set backed by weak keys: an entry disappears once nothing else holds that
        // MultiUserChat, so a later instance for the same room gets listeners attached again.
        listened = Collections.newSetFromMap(new WeakHashMap<MultiUserChat, Boolean>());
    }

    /**
     * Creates the room on the server (persistent, real jids visible to all), joins it, sets the
     * subject, makes the users members and invites them. Waits for the server's answers.
     */
    public void createRoom(String account, String room, String subject, String nickname, String password,
                           boolean join, Map<String, String> users) {
        // The room is added before the connection lookup, so hasRoom reports it even when the
        // lookup fails and this method returns early.
        addRoom(account, room);
        final XMPPConnection connection;
        try {
            connection = RosterManager.getInstance().getConnection(account);
        } catch (NetworkException e) {
            Application.getInstance().onError(e);
            return;
        }
        // An empty password is treated the same as none.
        final String roomPassword = password == null || password.isEmpty() ? null : password;
        MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(room);
        // Listeners are attached before joining, so the occupant presences the room sends during
        // the join are already captured.
        listen(account, multiUserChat);
        try {
            // True only when this call created the room; an existing room is joined as it is and
            // is not reconfigured.
            if (multiUserChat.createOrJoin(nickname, roomPassword, null,
                    SmackConfiguration.getDefaultPacketReplyTimeout())) {
                // A newly created room stays locked until its configuration form is submitted, so
                // this comes before the subject change and the invitations.
                configure(multiUserChat, subject);
            }
            // The subject is set even when an existing room was joined rather than created.
            if (subject != null && !subject.isEmpty()) {
                multiUserChat.changeSubject(subject);
            }
            // Only the map's keys are used; its values are ignored.
            for (String user : users.keySet()) {
                // One user per request: prosody applies only the first item of a list.
                multiUserChat.grantMembership(user);
                // The subject doubles as the invitation's reason text.
                multiUserChat.invite(user, subject);
                LogManager.i(LOG_TAG, account + " invited " + user + " to " + room);
            }
            // Reached only if every grant and invitation succeeded; an exception above skips both
            // the contact-list row and the bookmark.
            writeRoom(account, room, subject);
            // The room is bookmarked even when join is false, and onAuthenticated joins every
            // bookmarked conference at the next login.
            bookmark(connection, room, nickname, roomPassword);
            if (!join) {
                // Leaving does not remove the room from rooms or from the contact list.
                multiUserChat.leave();
            }
            LogManager.i(LOG_TAG, account + " created " + room);
        } catch (XMPPException.XMPPErrorException e) {
            LogManager.e(LOG_TAG, "room " + room + ": " + e.getMessage());
            Application.getInstance().onError(R.string.XMPP_EXCEPTION);
        } catch (SmackException.NoResponseException e) {
            LogManager.e(LOG_TAG, "room " + room + ": " + e.getMessage());
            Application.getInstance().onError(R.string.CONNECTION_FAILED);
        } catch (SmackException e) {
            LogManager.e(LOG_TAG, "room " + room + ": " + e.getMessage());
            Application.getInstance().onError(R.string.NOT_CONNECTED);
        }
    }

    private static void configure(MultiUserChat multiUserChat, String subject)
            throws SmackException.NoResponseException, XMPPException.XMPPErrorException,
            SmackException.NotConnectedException {
        // Each field is answered only if the server's form offers it, because setting a field the
        // form lacks fails.
        Form form = multiUserChat.getConfigurationForm();
        Form answer = form.createAnswerForm();
        if (answer.getField("muc#roomconfig_persistentroom") != null) {
            answer.setAnswer("muc#roomconfig_persistentroom", true);
        }
        if (answer.getField("muc#roomconfig_whois") != null) {
            List<String> whois = new ArrayList<>();
            // whois takes a list of values, here just one.
            whois.add("anyone");
            answer.setAnswer("muc#roomconfig_whois", whois);
        }
        if (subject != null && !subject.isEmpty() && answer.getField("muc#roomconfig_roomname") != null) {
            // The room's name is taken from the subject when there is one.
            answer.setAnswer("muc#roomconfig_roomname", subject);
        }
        multiUserChat.sendConfigurationForm(answer);
    }

    /**
     * True if the account's in-memory set holds the room, or if OccupantTable has member rows for
     * it. The fallback matches rows by room alone, whatever the account.
     */
    public boolean hasRoom(String account, String room) {
        if (room == null) {
            return false;
        }
        synchronized (rooms) {
            Set<String> accountRooms = rooms.get(account);
            if (accountRooms != null && accountRooms.contains(room)) {
                return true;
            }
        }
        // Rooms of an earlier run that are not joined again yet.
        Cursor cursor = OccupantTable.getInstance().listMember(room);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adding a room that is already present changes nothing, because the per-account value is a
     * set.
     */
    private void addRoom(String account, String room) {
        synchronized (rooms) {
            Set<String> accountRooms = rooms.get(account);
            if (accountRooms == null) {
                accountRooms = new HashSet<>();
                rooms.put(account, accountRooms);
            }
            accountRooms.add(room);
        }
    }

    /**
     * Joining blocks on the server, so it runs on its own thread rather than the listener's. The
     * nickname is the account's bare jid, and the room is bookmarked only if the join succeeds.
     */
    private void onInvitation(final XMPPConnection connection, final MultiUserChat multiUserChat,
                              final String inviter, final String password) {
        final String account = XmppStringUtils.parseBareJid(connection.getUser());
        final String room = multiUserChat.getRoom();
        LogManager.i(LOG_TAG, account + " invited to " + room + " by " + inviter);
        new Thread("Join " + room + " for " + account) {
            @Override
            public void run() {
                if (joinRoom(account, multiUserChat, account, password)) {
                    bookmark(connection, room, account, password);
                }
            }
        }.start();
    }

    /**
     * Joins the bookmarked rooms again; their members are unknown until the room says.
     */
    private void onAuthenticated(final XMPPConnection connection) {
        final String account = XmppStringUtils.parseBareJid(connection.getUser());
        new Thread("Rooms of " + account) {
            @Override
            public void run() {
                List<BookmarkedConference> conferences;
                try {
                    // If the bookmarks cannot be read, no room is joined again for this login.
                    conferences = BookmarkManager.getBookmarkManager(connection).getBookmarkedConferences();
                } catch (XMPPException | SmackException e) {
                    LogManager.w(LOG_TAG, "bookmarks of " + account + ": " + e.getMessage());
                    return;
                }
                MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
                for (BookmarkedConference conference : conferences) {
                    final String room = conference.getJid();
                    addRoom(account, room);
                    // Stored occupants are shown as offline first; the presences the room sends
                    // during the join then rewrite the rows of those still present.
                    setMembersUnavailable(room);
                    // The bookmark's nickname is used when it has one, otherwise the account's
                    // bare jid.
                    String nickname = conference.getNickname() == null ? account : conference.getNickname();
                    // The result is ignored: a failed join leaves the room in rooms but writes no
                    // contact-list row.
                    joinRoom(account, manager.getMultiUserChat(room), nickname, conference.getPassword());
                }
            }
        }.start();
    }

    /**
     * The room is registered and listened to before the join, so both remain even if the join
     * fails. Returns true only on success, after writing the contact-list row with the room's
     * current subject, which may be null.
     */
    private boolean joinRoom(String account, MultiUserChat multiUserChat, String nickname, String password) {
        final String room = multiUserChat.getRoom();
        addRoom(account, room);
        listen(account, multiUserChat);
        try {
            multiUserChat.join(nickname, password, null, SmackConfiguration.getDefaultPacketReplyTimeout());
        } catch (XMPPException.XMPPErrorException | SmackException.NoResponseException
                | SmackException.NotConnectedException e) {
            LogManager.w(LOG_TAG, account + " could not join " + room + ": " + e.getMessage());
            return false;
        }
        writeRoom(account, room, multiUserChat.getSubject());
        LogManager.i(LOG_TAG, account + " joined " + room);
        return true;
    }

    private void bookmark(XMPPConnection connection, String room, String nickname, String password) {
        try {
            // The bookmark is named by the room's local part and has autojoin set to true.
            BookmarkManager.getBookmarkManager(connection).addBookmarkedConference(
                    XmppStringUtils.parseLocalpart(room), room, true, nickname, password);
        } catch (XMPPException | SmackException e) {
            LogManager.w(LOG_TAG, "bookmark " + room + ": " + e.getMessage());
        }
    }

    /**
     * Rows are read to the end and the cursor is closed before any update, so no row of
     * OccupantTable is rewritten while the cursor is still open on it.
     */
    private void setMembersUnavailable(String room) {
        List<String> users = new ArrayList<>();
        Cursor cursor = OccupantTable.getInstance().listMember(room);
        try {
            if (cursor.moveToFirst()) {
                do {
                    users.add(OccupantTable.getUser(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        for (String user : users) {
            OccupantTable.getInstance().updateOccupant(room, user, StatusMode.unavailable.name());
        }
    }

    /**
     * Follows the room's presence (into OccupantTable) and subject (into the contact list).
     */
    private void listen(final String account, final MultiUserChat multiUserChat) {
        // The check and the add happen in one step under the lock, so the invitation and login
        // threads cannot both attach listeners to the same instance.
        synchronized (listened) {
            if (!listened.add(multiUserChat)) {
                return;
            }
        }
        final String room = multiUserChat.getRoom();
        multiUserChat.addParticipantListener(new PresenceListener() {
            @Override
            public void processPresence(Presence presence) {
                onOccupantPresence(room, presence);
            }
        });
        multiUserChat.addSubjectUpdatedListener(new SubjectUpdatedListener() {
            @Override
            public void subjectUpdated(String subject, String from) {
                // Each subject change rewrites the room's contact-list row with the new subject as
                // its status text.
                writeRoom(account, room, subject);
            }
        });
    }

    private static void onOccupantPresence(String room, Presence presence) {
        // The resource of a room occupant jid is the occupant's nickname; a presence from the
        // room's bare jid has none and is skipped.
        final String nickname = XmppStringUtils.parseResource(presence.getFrom());
        if (nickname.isEmpty()) {
            return;
        }
        MUCUser mucUser = MUCUser.from(presence);
        MUCItem item = mucUser == null ? null : mucUser.getItem();
        // Rows are keyed by the member's bare jid, or by the nickname where the room hides it.
        String jid = item != null && item.getJid() != null ? XmppStringUtils.parseBareJid(item.getJid()) : nickname;
        // A departure only changes the status of the existing row; the other fields are left as
        // they are.
        if (presence.getType() == Presence.Type.unavailable) {
            OccupantTable.getInstance().updateOccupant(room, jid, StatusMode.unavailable.name());
            LogManager.i(LOG_TAG, nickname + " left " + room);
            return;
        }
        // Any other presence type, such as error, is ignored.
        if (presence.getType() != Presence.Type.available) {
            return;
        }
        Occupant occupant = new Occupant(nickname);
        occupant.setJid(jid);
        // The enums are converted by constant name, so the project's Role and Affiliation need the
        // same constant names as Smack's; a missing item maps to none.
        occupant.setRole(item != null && item.getRole() != null ? Role.valueOf(item.getRole().name()) : Role.none);
        occupant.setAffiliation(item != null && item.getAffiliation() != null
                ? Affiliation.valueOf(item.getAffiliation().name()) : Affiliation.none);
        occupant.setStatusText(presence.getStatus() == null ? "" : presence.getStatus());
        // Mapping presence mode and type to a status is left to StatusMode.
        occupant.setStatusMode(StatusMode.createStatusMode(presence));
        OccupantTable.getInstance().write(room, occupant);
    }

    /**
     * The room is a row of the account's contact list, named by its local part, with the subject
     * as status text.
     */
    private static void writeRoom(String account, String room, String subject) {
        RosterContact contact = new RosterContact(account, room, XmppStringUtils.parseLocalpart(room));
        contact.setStatus(StatusMode.available, subject == null ? "" : subject);
        RosterManager.getInstance().writeContact(account, contact);
    }
}
