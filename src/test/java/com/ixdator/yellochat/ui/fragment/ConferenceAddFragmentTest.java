/*
 * Drives the new-group flow end to end: two invited peers are made friends of a fresh account, the
 * group screen is opened from the contact list's menu, and the group is created with both peers
 * chosen. The test then checks that the peers join the room, that the room shows up as a list row
 * and that the members screen lists everyone. A second test writes occupants straight into
 * OccupantTable and reads the members screen's rows back as name, affiliation level and typeface
 * style. The helpers below build peers that join on invitation, open the members screen and render
 * or write rows.
 */
package com.ixdator.yellochat.ui.fragment;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.xmpp.muc.Affiliation;
import com.ixdator.xmpp.muc.Role;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.account.StatusMode;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.extension.muc.Occupant;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.activity.ConferenceAdd;
import com.ixdator.yellochat.ui.activity.ContactList;
import com.ixdator.yellochat.ui.activity.ContactViewer;
import com.ixdator.yellochat.ui.activity.OccupantList;
import com.ixdator.yellochat.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** New group (ConferenceAdd, ConferenceAddFragment) and its members screen (OccupantList, OccupantListAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ConferenceAddFragmentTest {

    @Test
    public void groupOfChosenFriendsIsJoinedByThemAndItsMembersScreenListsYouAndThem() throws Exception {
        // A is the app's signed-in account; B and C are outside clients that accept every room
        // invitation.
        String account = TestSupport.newAccount(TestSupport.newPhone());
        XMPPTCPConnection b = invitedPeer();
        XMPPTCPConnection c = invitedPeer();
        String bob = XmppStringUtils.parseBareJid(b.getUser());
        String carol = XmppStringUtils.parseBareJid(c.getUser());
        // Both peers become A's roster contacts, so the group screen offers exactly these two
        // friends.
        RosterManager.getInstance().createContact(account, bob, "Bob", Collections.singletonList(""));
        RosterManager.getInstance().createContact(account, carol, "Carol", Collections.singletonList(""));

        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup();
        shadowOf(launcher.get()).clickMenuItem(R.id.action_new_group);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        // The launcher is paused and stopped while the group screen runs; it is resumed later to
        // show the room row.
        launcher.pause().stop();
        ConferenceAdd screen = Robolectric.buildActivity(ConferenceAdd.class, next).setup().get();
        String name = "Team " + TestSupport.newPhone();
        // The room jid is the name lowercased with spaces turned into underscores, e.g. "Team 123"
        // gives "team_123@" followed by the MUC server.
        String room = name.toLowerCase().replace(' ', '_') + "@" + Constants.MUC_SERVER;
        ((EditText) screen.findViewById(R.id.edRoomName)).setText(name);
        ((EditText) screen.findViewById(R.id.edSubject)).setText("Plans");
        screen.findViewById(R.id.btnNext).performClick();
        TestSupport.idle(100);
        ListView friends = (ListView) screen.findViewById(android.R.id.list);
        // The friends list loads after the Next click, so the test waits until both rows are
        // drawn.
        waitFor("two friends", () -> friends.getChildCount() == 2);
        assertEquals("[Bob, Carol]", TestSupport.texts(friends, R.id.name).toString());

        // No one chosen: only the toast.
        shadowOf(screen).clickMenuItem(R.id.action_create_conference);
        assertEquals(screen.getString(R.string.empty_participant), ShadowToast.getTextOfLatestToast());
        // Pressing create with nobody picked neither closes the screen nor creates the room.
        assertFalse(screen.isFinishing() || MUCManager.getInstance().hasRoom(account, room));

        // A tap on the row picks the friend, a second one drops them again.
        CheckBox bobBox = (CheckBox) friends.getChildAt(0).findViewById(R.id.checkInvite);
        // Tapping the row toggles its checkbox: the first tap checks Bob, the second unchecks him.
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        assertTrue(bobBox.isChecked());
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        assertFalse(bobBox.isChecked());
        // Bob's box is checked again directly and Carol's as well, so both are invited when create
        // is pressed.
        bobBox.performClick();
        ((CheckBox) friends.getChildAt(1).findViewById(R.id.checkInvite)).performClick();
        shadowOf(screen).clickMenuItem(R.id.action_create_conference);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        // Creating the group opens the room's chat and closes the group screen.
        assertTrue(ChatViewer.createSpecificChatIntent(screen, account, room).filterEquals(chat));
        assertTrue(screen.isFinishing());
        // Joining happens on the peers' own threads, so their occupancy shows up only after a
        // while.
        waitFor("Bob and Carol in the room", () -> OccupantTable.getInstance().isOccupant(room, bob)
                && OccupantTable.getInstance().isOccupant(room, carol));

        // The room is a row of the list; its avatar opens the room's viewer.
        launcher.start().resume();
        ListView list = (ListView) launcher.get().findViewById(android.R.id.list);
        // Three rows are expected: Bob, Carol and the room.
        waitFor("the room's row", () -> list.getChildCount() == 3);
        // The room's row shows the lowercased room name, so its index is found by that text.
        list.getChildAt(TestSupport.texts(list, R.id.name).indexOf(name.toLowerCase())).findViewById(R.id.avatar).performClick();
        assertTrue(ContactViewer.createIntent(screen, account, room).filterEquals(shadowOf(launcher.get()).getNextStartedActivity()));

        // The members screen from the room chat: A as "You" (owner, moderator), B and C members.
        ChatViewer chatViewer = Robolectric.buildActivity(ChatViewer.class, chat).setup().get();
        shadowOf(chatViewer).clickMenuItem(R.id.action_chat_members);
        // Opening the members entry from the room chat starts OccupantList; it must show A, B and
        // C.
        ListView members = members(shadowOf(chatViewer).getNextStartedActivity(), 3);
        List<String> rows = rows(members);
        // Sorting keeps the assertion independent of row order; A is expected as "You" with level
        // 3 and bold style, B and C with level 1 and normal style.
        Collections.sort(rows);
        assertEquals("[Bob 1 0, Carol 1 0, You 3 1]", rows.toString());
        b.disconnect();
        c.disconnect();
    }

    /** Rows as MUCManager writes them: role by name, affiliation by ordinal; "unavailable" members are left out. */
    @Test
    public void membersScreenShowsRolesAsStylesAffiliationsAsLevels() {
        // Fresh jids per run keep the rows apart from other tests' data.
        String account = "a" + TestSupport.newPhone() + "@ec1.chat.example";
        String room = "r" + TestSupport.newPhone() + "@" + Constants.MUC_SERVER;
        write(room, account, Role.moderator, Affiliation.owner, StatusMode.available);
        write(room, "b_admin@ec1.chat.example", Role.participant, Affiliation.admin, StatusMode.away);
        write(room, "c@ec1.chat.example", Role.visitor, Affiliation.member, StatusMode.available);
        // D is unavailable, so only three of the four written occupants are expected on screen.
        write(room, "d@ec1.chat.example", Role.moderator, Affiliation.owner, StatusMode.unavailable);
        ListView members = members(OccupantList.createIntent(RuntimeEnvironment.getApplication(), account, room), 3);
        // Order and text as expected: the own account shows as "You", "b_admin" shows with a
        // space; owner, admin and member give levels 3, 2 and 1, moderator and visitor give bold
        // (1) and italic (2).
        assertEquals("[You 3 1, b admin 2 0, c 1 2]", rows(members).toString());

        // A member whose nickname is not the jid is found by the jid, also after an update of the row.
        Occupant eve = new Occupant("Eve");
        // Eve's nickname "Eve" differs from her jid, so lookups by jid must not rely on the
        // nickname.
        eve.setJid("e@ec1.chat.example");
        eve.setRole(Role.participant);
        eve.setAffiliation(Affiliation.member);
        OccupantTable.getInstance().write(room, eve);
        assertTrue(OccupantTable.getInstance().isOccupant(room, eve.getJid()));
        // The update is called with the jid first and then the room, unlike write, which takes the
        // room first.
        OccupantTable.getInstance().updateOccupant(eve.getJid(), room, eve);
        assertTrue(OccupantTable.getInstance().isOccupant(room, eve.getJid()));
    }

    /** A plain client that joins every room it is invited to, with its bare jid as nickname. */
    private static XMPPTCPConnection invitedPeer() throws Exception {
        // Each peer is a separate connection with its own new number.
        XMPPTCPConnection peer = TestSupport.plainPeer(TestSupport.newPhone());
        MultiUserChatManager.getInstanceFor(peer).addInvitationListener((conn, room, inviter, reason, password, message) ->
                new Thread(() -> {
                    try {
                        // The join runs on a new thread, so the listener returns at once; the bare
                        // jid is used as nickname, and a failure ends only that thread.
                        room.join(XmppStringUtils.parseBareJid(peer.getUser()));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }).start());
        return peer;
    }

    /**
     * Starts the members screen for the intent and waits until exactly count rows are drawn.
     */
    private static ListView members(Intent intent, int count) {
        ListView rows = (ListView) Robolectric.buildActivity(OccupantList.class, intent).setup().get().findViewById(android.R.id.list);
        waitFor(count + " members", () -> rows.getChildCount() == count);
        return rows;
    }

    /** Each row as "name affiliation-level typeface-style". */
    private static List<String> rows(ListView members) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < members.getChildCount(); i++) {
            TextView name = (TextView) members.getChildAt(i).findViewById(R.id.name);
            // The affiliation icon's drawable level and the name's typeface style are read
            // straight from the row views.
            rows.add(name.getText() + " " + ((ImageView) members.getChildAt(i).findViewById(R.id.affilation)).getDrawable().getLevel()
                    + " " + name.getTypeface().getStyle());
        }
        return rows;
    }

    private static void write(String room, String jid, Role role, Affiliation affiliation, StatusMode mode) {
        // The nickname is set to the jid itself, so these rows are named after their jids.
        Occupant occupant = new Occupant(jid);
        occupant.setJid(jid);
        occupant.setRole(role);
        occupant.setAffiliation(affiliation);
        occupant.setStatusMode(mode);
        OccupantTable.getInstance().write(room, occupant);
    }
}
