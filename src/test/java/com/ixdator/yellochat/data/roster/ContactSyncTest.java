package com.ixdator.yellochat.data.roster;

import static com.ixdator.yellochat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.github.arturogutierrez.Badges;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.service.MyBroadcastReceiver;
import com.ixdator.yellochat.ui.activity.ContactList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Contact sync from the launcher and the answers to subscription requests, with a phone book. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @Test
    public void syncFromTheMenuAddsAndAsksTheUsersOfThePhoneBook() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        // The phone book writes numbers as +<number>, 62<number> or 0<number without 62>.
        String bPhone = TestSupport.newPhone();
        String cPhone = "62" + TestSupport.newPhone();
        String dPhone = "62" + TestSupport.newPhone();
        PhoneBook book = phoneBook();
        book.add("Bee", "+" + bPhone);
        book.add("Cee", cPhone);
        book.add("Dee", "0" + dPhone.substring(2, 5) + "-" + dPhone.substring(5, 9) + " " + dPhone.substring(9));
        book.add("Unknown", "+" + TestSupport.newPhone());
        List<List<Presence>> inboxes = new ArrayList<>();
        for (String phone : new String[] {bPhone, cPhone, dPhone}) {
            inboxes.add(presences(TestSupport.plainPeer(phone)));
        }
        Application app = RuntimeEnvironment.getApplication();

        // The first try asks for the phone book; the sync starts once it is granted.
        ContactList launcher = Robolectric.buildActivity(ContactList.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.action_sync_contacts);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor("the end of the sync", () -> !progress.isShowing());
        ListView list = (ListView) launcher.findViewById(android.R.id.list);
        waitFor("three rows", () -> list.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals("[Bee, Cee, Dee]", names.toString());
        for (List<Presence> inbox : inboxes) {
            waitFor("A asks", () -> has(inbox, account, Presence.Type.subscribe));
        }
        // SyncManager names MyBroadcastReceiver: on a device such a broadcast reaches only a receiver the
        // manifest declares, which passes it on (without a class) to the launcher's.
        List<Intent> loading = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MyBroadcastReceiver.ACTION_LOADING.equals(intent.getAction())) {
                loading.add(intent);
            }
        }
        assertEquals(2, loading.size());
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(loading.get(0), 0).size());
        assertNull(loading.get(1).getComponent());
    }

    @Test
    public void requestFromThePhoneBookIsAcceptedOthersWaitWithANotification() throws Exception {
        String account = TestSupport.newAccount(TestSupport.newPhone());
        String phone = TestSupport.newPhone();
        phoneBook().add("Cee", "+" + phone);
        XMPPTCPConnection c = TestSupport.plainPeer(phone);
        XMPPTCPConnection d = TestSupport.plainPeer(TestSupport.newPhone());
        XMPPTCPConnection e = TestSupport.plainPeer(TestSupport.newPhone());
        String dUser = XmppStringUtils.parseBareJid(d.getUser());
        String eUser = XmppStringUtils.parseBareJid(e.getUser());
        List<Presence> cInbox = presences(c);
        List<Presence> dInbox = presences(d);
        List<Presence> eInbox = presences(e);
        for (XMPPTCPConnection peer : new XMPPTCPConnection[] {c, d, e}) {
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(account);
            peer.sendStanza(subscribe);
        }
        waitFor("C accepted", () -> has(cInbox, account, Presence.Type.subscribed));
        waitFor("D and E waiting", () -> PresenceManager.getInstance().hasSubscriptionRequest(account, dUser)
                && PresenceManager.getInstance().hasSubscriptionRequest(account, eUser));
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        waitFor("two notifications", () -> shadowOf(notifications).size() == 2 && Badges.getBadge(app) == 2);
        assertEquals(app.getString(R.string.roster_subscription_request),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        PresenceManager.getInstance().discardSubscription(account, dUser);
        waitFor("D refused", () -> has(dInbox, account, Presence.Type.unsubscribed));
        assertFalse(PresenceManager.getInstance().hasSubscriptionRequest(account, dUser));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(1, Badges.getBadge(app));
        PresenceManager.getInstance().acceptSubscription(account, eUser);
        waitFor("E accepted", () -> has(eInbox, account, Presence.Type.subscribed));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, Badges.getBadge(app));
        assertFalse(has(dInbox, account, Presence.Type.subscribed));
        for (XMPPTCPConnection peer : new XMPPTCPConnection[] {c, d, e}) {
            peer.disconnect();
        }
    }

    private static List<Presence> presences(XMPPTCPConnection connection) {
        List<Presence> inbox = new CopyOnWriteArrayList<>();
        connection.addAsyncStanzaListener(stanza -> inbox.add((Presence) stanza), StanzaTypeFilter.PRESENCE);
        return inbox;
    }

    private static boolean has(List<Presence> inbox, String from, Presence.Type type) {
        return inbox.stream().anyMatch(p -> p.getType() == type && from.equals(XmppStringUtils.parseBareJid(p.getFrom())));
    }

    private static PhoneBook phoneBook() {
        return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The phone book's numbers as ContactsContract's Phone rows, queried with SQL as the provider does. */
    public static class PhoneBook extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phone (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " TEXT, "
                    + ContactsContract.CommonDataKinds.Phone.NUMBER + " TEXT)");
            return true;
        }

        void add(String name, String number) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            db.insert("phone", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("phone", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
