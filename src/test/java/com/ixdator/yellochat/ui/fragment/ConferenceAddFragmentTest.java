package com.ixdator.yellochat.ui.fragment;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.roster.OccupantTable;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.activity.ConferenceAdd;
import com.ixdator.yellochat.ui.activity.ContactList;
import com.ixdator.yellochat.ui.activity.ContactViewer;
import com.ixdator.yellochat.ui.activity.OccupantList;
import com.ixdator.yellochat.utils.Constants;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConferenceAddFragmentTest {

    @Test
    public void groupOfChosenFriendsIsJoinedByThemAndItsMembersScreenListsYouAndThem() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        XMPPTCPConnection b = invitedPeer();
        XMPPTCPConnection c = invitedPeer();
        String bob = XmppStringUtils.parseBareJid(b.getUser());
        String carol = XmppStringUtils.parseBareJid(c.getUser());
        RosterManager.getInstance().createContact(account, bob, "Bob", Collections.singletonList(""));
        RosterManager.getInstance().createContact(account, carol, "Carol", Collections.singletonList(""));

        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup();
        shadowOf(launcher.get()).clickMenuItem(R.id.action_new_group);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        launcher.pause().stop();
        ConferenceAdd screen = Robolectric.buildActivity(ConferenceAdd.class, next).setup().get();
        String name = "Team " + TestSupport.newPhone();
        String room = name.toLowerCase().replace(' ', '_') + "@" + Constants.MUC_SERVER;
        ((EditText) screen.findViewById(R.id.edRoomName)).setText(name);
        ((EditText) screen.findViewById(R.id.edSubject)).setText("Plans");
        screen.findViewById(R.id.btnNext).performClick();
        TestSupport.idle(100);
        ListView friends = (ListView) screen.findViewById(android.R.id.list);
        waitFor("two friends", () -> friends.getChildCount() == 2);

        // No one chosen: only the toast.
        shadowOf(screen).clickMenuItem(R.id.action_create_conference);
        assertEquals(screen.getString(R.string.empty_participant), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing() || MUCManager.getInstance().hasRoom(account, room));

        Set<String> shown = new TreeSet<>();
        for (int i = 0; i < 2; i++) {
            shown.add(text(friends.getChildAt(i), R.id.name));
            ((CheckBox) friends.getChildAt(i).findViewById(R.id.checkInvite)).performClick();
        }
        assertEquals("[Bob, Carol]", shown.toString());
        shadowOf(screen).clickMenuItem(R.id.action_create_conference);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertTrue(ChatViewer.createSpecificChatIntent(screen, account, room).filterEquals(chat));
        assertTrue(screen.isFinishing());
        waitFor("Bob and Carol in the room", () -> OccupantTable.getInstance().isOccupant(room, bob)
                && OccupantTable.getInstance().isOccupant(room, carol));
        assertTrue(MultiUserChatManager.getInstanceFor(b).getJoinedRooms().contains(room));

        // The room is a row of the list; its avatar opens the room's viewer.
        launcher.start().resume();
        ListView list = (ListView) launcher.get().findViewById(android.R.id.list);
        waitFor("the room's row", () -> list.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            if (text(list.getChildAt(i), R.id.name).equals(name.toLowerCase())) {
                list.getChildAt(i).findViewById(R.id.avatar).performClick();
            }
        }
        assertTrue(ContactViewer.createIntent(screen, account, room).filterEquals(shadowOf(launcher.get()).getNextStartedActivity()));

        // The members screen from the room chat: A as "You" (owner, moderator), B and C members.
        ChatViewer chatViewer = Robolectric.buildActivity(ChatViewer.class, chat).setup().get();
        shadowOf(chatViewer).clickMenuItem(R.id.action_chat_members);
        OccupantList members = Robolectric.buildActivity(OccupantList.class,
                shadowOf(chatViewer).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) members.findViewById(android.R.id.list);
        waitFor("three members", () -> rows.getChildCount() == 3);
        Set<String> listed = new TreeSet<>();
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            listed.add(text(row, R.id.name) + " " + ((ImageView) row.findViewById(R.id.affilation)).getDrawable().getLevel()
                    + " " + ((TextView) row.findViewById(R.id.name)).getTypeface().getStyle());
        }
        assertEquals("[Bob 1 0, Carol 1 0, You 3 1]", listed.toString());
        b.disconnect();
        c.disconnect();
    }

    /** A plain client that joins every room it is invited to, with its bare jid as nickname. */
    private static XMPPTCPConnection invitedPeer() throws Exception {
        XMPPTCPConnection peer = TestSupport.plainPeer(TestSupport.newPhone());
        MultiUserChatManager.getInstanceFor(peer).addInvitationListener((conn, room, inviter, reason, password, message) ->
                new Thread(() -> {
                    try {
                        room.join(XmppStringUtils.parseBareJid(peer.getUser()));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }).start());
        return peer;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
