package com.ixdator.yellochat.ui.fragment;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.StatusMode;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.activity.ContactAdd;
import com.ixdator.yellochat.ui.activity.ContactList;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactAddFriendFragmentTest {

    @Test
    public void numberNeedsNoZeroPrefixAndNineToFifteenDigits() {
        Prefferences.getSharedPref(RuntimeEnvironment.getApplication()).saveAccountJid("81000000000@ec1.chat.example");
        String[][] refused = {{"0812345678", "Make sure you exclude zero prefix from your number"},
                {"81234567", "Check your phone number length"}, {"8123456789012345", "Check your phone number length"},
                {" ", RuntimeEnvironment.getApplication().getString(R.string.comfirm_user_id)}};
        for (String[] number : refused) {
            assertFalse(add(number[0]).isFinishing());
            assertEquals(number[1], ShadowToast.getTextOfLatestToast());
        }
        // 9 and 15 digits pass the checks; without a connection the add fails and the screen closes.
        for (String good : new String[] {"812 345 678", "812345678901234"}) {
            assertTrue(add(good).isFinishing());
            TestSupport.idle(50);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NOT_CONNECTED), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void friendAddedByNumberAppearsInTheListOnceTheyAccept() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        String phone = TestSupport.newPhone();
        XMPPTCPConnection b = TestSupport.plainPeer(phone);
        String user = XmppStringUtils.parseBareJid(b.getUser());
        Roster bRoster = Roster.getInstanceFor(b);
        bRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        VCard card = new VCard();
        card.setAvatar(photo.toByteArray(), "image/png");
        VCardManager.getInstanceFor(b).saveVCard(card);

        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup();
        shadowOf(launcher.get()).clickMenuItem(R.id.action_add_contact);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(ContactAdd.class.getName(), next.getComponent().getClassName());
        launcher.pause().stop();

        ContactAdd screen = Robolectric.buildActivity(ContactAdd.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.edCc)).setText(phone.substring(0, 2));
        ((EditText) screen.findViewById(R.id.contact_user)).setText(phone.substring(2));
        ((EditText) screen.findViewById(R.id.contact_name)).setText("Bob");
        shadowOf(screen).clickMenuItem(R.id.action_add_contact_confirm);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatViewer.createSpecificChatIntent(screen, account, user).getExtras().toString(), chat.getExtras().toString());
        assertTrue(screen.isFinishing());

        // B accepts and asks back, as a client that adds whoever it accepts.
        waitFor("B asked", () -> bRoster.getEntry(account) != null || bRoster.isSubscribedToMyPresence(account));
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(account);
        b.sendStanza(subscribe);
        waitFor("A and B subscribed both ways", () -> {
            RosterEntry entry = bRoster.getEntry(account);
            return entry != null && entry.getType() == RosterPacket.ItemType.both;
        });
        waitFor("B online for A", () -> RosterManager.getInstance().getStatusMode(account, user) == StatusMode.available);
        String hash = RosterTable.getInstance().getAvatarHash(photo.toByteArray());
        waitFor("B's photo in the roster", () -> {
            try (Cursor row = RosterTable.getInstance().list(account, user)) {
                return row.moveToFirst() && hash.equals(RosterTable.getAvatar(row));
            }
        });

        launcher.start().resume();
        ListView list = (ListView) launcher.get().findViewById(android.R.id.list);
        waitFor("B's row", () -> list.getChildCount() == 1);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(chat.getExtras().toString(), shadowOf(launcher.get()).getNextStartedActivity().getExtras().toString());
        b.disconnect();
    }

    private static ContactAdd add(String number) {
        ContactAdd screen = Robolectric.buildActivity(ContactAdd.class).setup().get();
        ((EditText) screen.findViewById(R.id.contact_user)).setText(number);
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_add_contact_confirm);
        return screen;
    }
}
