/*
 * Tests the launcher's contact list and adding a friend by phone number. The tests cover the
 * number checks of the add screen, a full add in which the peer accepts and its vCard photo
 * reaches the roster table and the list, and the list's avatar click, editor and context menu
 * (chat, edit, delete, block), including a re-login after blocking. The last test checks that
 * ContactsAdapter reloads only its own account's contacts. clickMenu, row and add are shared
 * helpers that drive the context menu, read one roster row and submit a number.
 */
package com.ixdator.yellochat.ui.fragment;

import static com.ixdator.yellochat.TestSupport.texts;
import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.account.StatusMode;
import com.ixdator.yellochat.data.extension.blocking.BlockedContact;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.activity.ContactAdd;
import com.ixdator.yellochat.ui.activity.ContactEditor;
import com.ixdator.yellochat.ui.activity.ContactList;
import com.ixdator.yellochat.ui.adapter.ContactsAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/** The contact list of the launcher and adding a friend to it (ContactAdd with ContactAddFriendFragment). */
@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

    @Test
    public void numberNeedsNoZeroPrefixAndNineToFifteenDigits() {
        // A stored account jid lets the add screen run without any connection.
        Prefferences.getSharedPref(RuntimeEnvironment.getApplication()).saveAccountJid("81000000000@ec1.chat.example");
        // Each pair is an input and its expected toast: a leading zero, 8 digits, 16 digits and a
        // blank entry are all refused.
        String[][] refused = {{"0812345678", "Make sure you exclude zero prefix from your number"},
                {"81234567", "Check your phone number length"}, {"8123456789012345", "Check your phone number length"},
                {" ", RuntimeEnvironment.getApplication().getString(R.string.comfirm_user_id)}};
        for (String[] number : refused) {
            // A refused number keeps the screen open.
            assertFalse(add(number[0]).isFinishing());
            assertEquals(number[1], ShadowToast.getTextOfLatestToast());
        }
        // 9 and 15 digits pass the checks; without a connection the add fails and the screen closes.
        for (String good : new String[] {"812 345 678", "812345678901234"}) {
            assertTrue(add(good).isFinishing());
            // The not-connected toast comes after the screen starts finishing, so the test idles
            // before reading it.
            TestSupport.idle(50);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NOT_CONNECTED), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void friendAddedByNumberAppearsInTheListWithTheirPhotoOnceTheyAccept() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        String phone = TestSupport.newPhone();
        // B is a plain client registered under its own number, so A can add it by that number.
        XMPPTCPConnection b = TestSupport.plainPeer(phone);
        String user = XmppStringUtils.parseBareJid(b.getUser());
        Roster bRoster = Roster.getInstanceFor(b);
        // With accept_all, B approves A's subscription request without a prompt.
        bRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 4x4 PNG becomes B's vCard photo, so the roster can later store its hash.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        VCard card = new VCard();
        card.setAvatar(photo.toByteArray(), "image/png");
        VCardManager.getInstanceFor(b).saveVCard(card);

        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup();
        shadowOf(launcher.get()).clickMenuItem(R.id.action_add_contact);
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        launcher.pause().stop();
        ContactAdd screen = Robolectric.buildActivity(ContactAdd.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.edCc)).setText(phone.substring(0, 2));
        ((EditText) screen.findViewById(R.id.contact_user)).setText(phone.substring(2));
        ((EditText) screen.findViewById(R.id.contact_name)).setText("Bob");
        // Confirming adds B and opens the chat with B at once.
        shadowOf(screen).clickMenuItem(R.id.action_add_contact_confirm);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertTrue(ChatViewer.createSpecificChatIntent(screen, account, user).filterEquals(chat));
        assertTrue(screen.isFinishing());

        // B accepts and asks back, as a client that adds whoever it accepts; A accepts a contact at once.
        waitFor("B asked", () -> bRoster.getEntry(account) != null);
        // B asks for A's presence in return; the account is expected to accept at once, which
        // makes the subscription mutual.
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(account);
        b.sendStanza(subscribe);
        // Only once B's entry for A reaches type both are both directions confirmed.
        waitFor("A and B subscribed both ways", () -> {
            RosterEntry entry = bRoster.getEntry(account);
            return entry != null && entry.getType() == RosterPacket.ItemType.both;
        });
        waitFor("B online for A", () -> RosterManager.getInstance().getStatusMode(account, user) == StatusMode.available);
        // The hash is computed from the same bytes B uploaded, so it must match what the roster
        // row stores for B's avatar.
        String hash = RosterTable.getInstance().getAvatarHash(photo.toByteArray());
        waitFor("B's photo in the roster", () -> {
            // The cursor is closed on every poll by the try block.
            try (Cursor row = RosterTable.getInstance().list(account, user)) {
                return row.moveToFirst() && hash.equals(RosterTable.getAvatar(row));
            }
        });

        launcher.start().resume();
        ListView list = (ListView) launcher.get().findViewById(android.R.id.list);
        waitFor("B's row", () -> list.getChildCount() == 1);
        assertEquals("[Bob]", texts(list, R.id.name).toString());
        // A BitmapDrawable on the avatar shows the photo, not a placeholder, reached the list.
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
        // Tapping the row opens the same chat intent as the add did.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(chat.filterEquals(shadowOf(launcher.get()).getNextStartedActivity()));
        b.disconnect();
    }

    @Test
    public void listOpensChatAndEditorAndItsMenuDeletesAndBlocksForGood() throws Exception {
        String phone = TestSupport.newPhone();
        String account = TestSupport.newAccount(phone);
        // Only Bob's jid is kept; Carol's connection is kept so she can send presence later.
        String bob = XmppStringUtils.parseBareJid(TestSupport.plainPeer(TestSupport.newPhone()).getUser());
        XMPPTCPConnection c = TestSupport.plainPeer(TestSupport.newPhone());
        String carol = XmppStringUtils.parseBareJid(c.getUser());
        RosterManager.getInstance().createContact(account, carol, "Carol", Collections.singletonList(""));
        RosterManager.getInstance().createContact(account, bob, "Bob", Collections.singletonList(""));
        // A's own server roster, read to check renames and deletes on the server side.
        Roster roster = Roster.getInstanceFor(RosterManager.getInstance().getConnection(account));

        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup();
        ContactList activity = launcher.get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Bob is expected first, so index 0 is Bob until he is deleted.
        waitFor("two rows", () -> list.getChildCount() == 2);
        assertEquals("[Bob, Carol]", texts(list, R.id.name).toString());

        // The avatar opens the editor, which renames on the server roster (a blank name is refused).
        list.getChildAt(0).findViewById(R.id.avatar).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertTrue(ContactEditor.createIntent(activity, account, bob).filterEquals(edit));
        launcher.pause().stop();
        ContactEditor editor = Robolectric.buildActivity(ContactEditor.class, edit).setup().get();
        EditText name = (EditText) editor.findViewById(R.id.edName);
        assertEquals("Bob", name.getText().toString());
        // A blank name must be refused with a toast, leaving the editor open.
        name.setText(" ");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(editor.getString(R.string.contact_editor_empty_name), ShadowToast.getTextOfLatestToast());
        name.setText("Bobby");
        editor.findViewById(R.id.btnSave).performClick();
        // The save is asynchronous; the editor finishes only after it succeeds.
        waitFor("saved", editor::isFinishing);
        assertEquals(editor.getString(R.string.contact_editor_saved), ShadowToast.getTextOfLatestToast());
        // The rename must reach the server roster, not only the local list.
        assertEquals("Bobby", roster.getEntry(bob).getName());
        launcher.start().resume();
        waitFor("the new name", () -> texts(list, R.id.name).contains("Bobby"));

        // Context menu of Bobby: chat and edit open their screens, delete leaves the list and the server roster.
        List<String> titles = new ArrayList<>();
        // The expected menu titles, in the order the context menu must list them.
        for (int id : new int[] {R.string.contact_menu_chat, R.string.contact_menu_edit, R.string.contact_menu_delete,
                R.string.contact_menu_block}) {
            titles.add(activity.getString(id));
        }
        // clickMenu returns every title, so this also checks the menu holds exactly these four.
        assertEquals(titles, clickMenu(list, 0, titles.get(0)));
        assertTrue(ChatViewer.createSpecificChatIntent(activity, account, bob).filterEquals(shadowOf(activity).getNextStartedActivity()));
        clickMenu(list, 0, titles.get(1));
        assertTrue(edit.filterEquals(shadowOf(activity).getNextStartedActivity()));
        clickMenu(list, 0, titles.get(2));
        // After the delete, Carol is the only row and so is now at index 0.
        waitFor("Bobby off the list", () -> texts(list, R.id.name).toString().equals("[Carol]"));
        waitFor("Bobby off the server roster", () -> roster.getEntry(bob) == null);

        // Block Carol, of whom an older BlockedContact is stored: she leaves the list, and one BlockedContact is kept.
        Realm realm = Realm.getInstance(activity);
        // A BlockedContact for Carol is stored first, so the block must not add a second one.
        realm.beginTransaction();
        realm.createObject(BlockedContact.class).setFullJid(carol);
        realm.commitTransaction();
        clickMenu(list, 0, titles.get(3));
        waitFor("Carol off the list", () -> list.getChildCount() == 0);
        List<BlockedContact> blocked = realm.where(BlockedContact.class).equalTo("fullJid", carol).findAll();
        // Exactly one entry remains for Carol after blocking.
        assertEquals(1, blocked.size());
        // The object read back is Realm's generated proxy class for BlockedContact.
        assertEquals("io.realm.BlockedContactRealmProxy", blocked.get(0).getClass().getName());
        realm.close();

        // A restart: the account logs in anew and reads its roster again; Carol's presence writes her row again.
        launcher.pause().stop().destroy();
        AccountManager accounts = AccountManager.getInstance();
        // The account is added again with a password from a fresh sign-in, so it logs in anew and
        // reloads its roster.
        accounts.addAccount(account, TestSupport.signIn(phone).getString("password"), accounts.getAccountTypes().get(0),
                false, true, false, false);
        waitFor("login again", () -> accounts.getAccount(account).isAuthenticated());
        // Carol sends her presence straight to A after the re-login.
        Presence online = new Presence(Presence.Type.available);
        online.setTo(account);
        c.sendStanza(online);
        // Her row is written again with status available and its block flag still 1.
        waitFor("Carol written online", () -> "available/1".equals(row(account, carol)));
        // Bob was deleted, so no row for him comes back.
        assertEquals(null, row(account, bob));
        ContactList again = Robolectric.buildActivity(ContactList.class).setup().get();
        // The new list is given time to load; it must stay empty because Bob is gone and Carol is
        // blocked.
        TestSupport.idle(200);
        assertEquals(0, ((ListView) again.findViewById(android.R.id.list)).getChildCount());
        c.disconnect();
    }

    @Test
    public void eachAccountsListReloadsItsOwnContacts() {
        // Two accounts, each given one available contact written straight through RosterManager.
        String[] accounts = {"a" + TestSupport.newPhone() + "@ec1.chat.example", "b" + TestSupport.newPhone() + "@ec1.chat.example"};
        for (String account : accounts) {
            RosterContact contact = new RosterContact(account, "f" + TestSupport.newPhone() + "@ec1.chat.example", "Friend of " + account);
            contact.setStatus(StatusMode.available, "");
            RosterManager.getInstance().writeContact(account, contact);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Building a second adapter for the other account must not change which account the first
        // one loads.
        ContactsAdapter first = new ContactsAdapter(activity, new ArrayList<RosterContact>(), accounts[0]);
        new ContactsAdapter(activity, new ArrayList<RosterContact>(), accounts[1]);
        // The reload of the first adapter must bring back only its own account's single contact.
        first.onChange();
        assertEquals(1, first.getCount());
        assertEquals("Friend of " + accounts[0], ((RosterContact) first.getItem(0)).getName());
    }

    /** Long-clicks the row and picks the item with that title from the context menu: all titles. */
    private static List<String> clickMenu(ListView list, int position, String title) {
        // A long click opens the row's context menu as an AlertDialog, read via ShadowDialog.
        list.getChildAt(position).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
        }
        // The item is clicked by the position of its title in that list.
        items.performItemClick(null, titles.indexOf(title), 0);
        return titles;
    }

    /** "status mode/isBlock" of the user's row, null without one. */
    private static String row(String account, String user) {
        try (Cursor cursor = RosterTable.getInstance().list(account, user)) {
            // Null means no row exists for the user; otherwise the status mode and block flag are
            // joined with "/".
            return cursor.moveToFirst() ? RosterTable.getStatusMode(cursor) + "/" + RosterTable.getIsUserBlock(cursor) : null;
        }
    }

    private static ContactAdd add(String number) {
        // The add screen is started without an intent, so it relies on the account jid stored
        // earlier.
        ContactAdd screen = Robolectric.buildActivity(ContactAdd.class).setup().get();
        ((EditText) screen.findViewById(R.id.contact_user)).setText(number);
        // Clearing toasts first keeps a toast from an earlier call from being read as this call's
        // result.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.action_add_contact_confirm);
        return screen;
    }
}
