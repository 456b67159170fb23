package com.ixdator.yellochat.ui.fragment;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.data.account.AccountManager;
import com.ixdator.yellochat.data.extension.blocking.BlockedContact;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.activity.ContactEditor;
import com.ixdator.yellochat.ui.activity.ContactList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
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

@RunWith(RobolectricTestRunner.class)
public class ContactListFragmentTest {

    @Test
    public void listOpensChatEditorAndMenuDeletesAndBlocksOnTheServerRoster() throws Exception {
        String phone = TestSupport.newPhone();
        String account = TestSupport.newAccount(phone);
        String bob = XmppStringUtils.parseBareJid(TestSupport.plainPeer(TestSupport.newPhone()).getUser());
        XMPPTCPConnection c = TestSupport.plainPeer(TestSupport.newPhone());
        String carol = XmppStringUtils.parseBareJid(c.getUser());
        RosterManager.getInstance().createContact(account, carol, "Carol", Collections.singletonList(""));
        RosterManager.getInstance().createContact(account, bob, "Bob", Collections.singletonList(""));
        Roster roster = Roster.getInstanceFor(RosterManager.getInstance().getConnection(account));

        ActivityController<ContactList> launcher = Robolectric.buildActivity(ContactList.class).setup();
        ContactList activity = launcher.get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor("two rows", () -> list.getChildCount() == 2);
        assertEquals("[Bob, Carol]", names(list).toString());

        // The avatar opens the editor, which renames on the server roster.
        list.getChildAt(0).findViewById(R.id.avatar).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertTrue(ContactEditor.createIntent(activity, account, bob).filterEquals(edit));
        launcher.pause().stop();
        ContactEditor editor = Robolectric.buildActivity(ContactEditor.class, edit).setup().get();
        EditText name = (EditText) editor.findViewById(R.id.edName);
        assertEquals("Bob", name.getText().toString());
        name.setText(" ");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(editor.getString(R.string.contact_editor_empty_name), ShadowToast.getTextOfLatestToast());
        name.setText("Bobby");
        editor.findViewById(R.id.btnSave).performClick();
        waitFor("saved", editor::isFinishing);
        assertEquals(editor.getString(R.string.contact_editor_saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Bobby", roster.getEntry(bob).getName());
        launcher.start().resume();
        waitFor("the new name", () -> names(list).contains("Bobby"));

        // Context menu of Bobby: chat and edit open their screens, delete leaves the list and the server roster.
        List<String> titles = new ArrayList<>();
        for (int id : new int[] {R.string.contact_menu_chat, R.string.contact_menu_edit, R.string.contact_menu_delete,
                R.string.contact_menu_block}) {
            titles.add(activity.getString(id));
        }
        assertEquals(titles, clickMenu(list, 0, titles.get(0)));
        assertTrue(ChatViewer.createSpecificChatIntent(activity, account, bob).filterEquals(shadowOf(activity).getNextStartedActivity()));
        clickMenu(list, 0, titles.get(1));
        assertTrue(edit.filterEquals(shadowOf(activity).getNextStartedActivity()));
        clickMenu(list, 0, titles.get(2));
        waitFor("Bobby off the list", () -> names(list).toString().equals("[Carol]"));
        waitFor("Bobby off the server roster", () -> roster.getEntry(bob) == null);

        // Block Carol, of whom an older BlockedContact is stored: she leaves the list, her row stays
        // blocked when the roster writes her again, and one BlockedContact is kept.
        Realm realm = Realm.getInstance(activity);
        realm.beginTransaction();
        realm.createObject(BlockedContact.class).setFullJid(carol);
        realm.commitTransaction();
        clickMenu(list, 0, titles.get(3));
        waitFor("Carol off the list", () -> names(list).isEmpty());

        // A restart: the account logs in anew and the roster is read again; Carol writes herself online.
        launcher.pause().stop().destroy();
        AccountManager accounts = AccountManager.getInstance();
        accounts.addAccount(account, TestSupport.signIn(phone).getString("password"), accounts.getAccountTypes().get(0),
                false, true, false, false);
        waitFor("login again", () -> accounts.getAccount(account).isAuthenticated());
        Presence online = new Presence(Presence.Type.available);
        online.setTo(account);
        c.sendStanza(online);
        waitFor("Carol written online", () -> "available".equals(row(account, carol, RosterTable::getStatusMode)));
        assertEquals(Integer.valueOf(1), row(account, carol, RosterTable::getIsUserBlock));
        assertNull(row(account, bob, RosterTable::getUser));
        ContactList again = Robolectric.buildActivity(ContactList.class).setup().get();
        TestSupport.idle(200);
        assertEquals(0, ((ListView) again.findViewById(android.R.id.list)).getChildCount());
        List<BlockedContact> blocked = realm.where(BlockedContact.class).equalTo("fullJid", carol).findAll();
        assertEquals(1, blocked.size());
        assertEquals("io.realm.BlockedContactRealmProxy", blocked.get(0).getClass().getName());
        realm.close();
        c.disconnect();
    }

    /** Long-clicks the row and picks the item with that title from the context menu: all titles. */
    private static List<String> clickMenu(ListView list, int position, String title) {
        list.getChildAt(position).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
        }
        items.performItemClick(null, titles.indexOf(title), 0);
        return titles;
    }

    private static <T> T row(String account, String user, Function<Cursor, T> column) {
        try (Cursor cursor = RosterTable.getInstance().list(account, user)) {
            return cursor.moveToFirst() ? column.apply(cursor) : null;
        }
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
