/*
 * Exercises contact sync and subscription handling against users on the test server, with a phone
 * book served from an in-memory SQLite table through a registered content provider. The first test
 * fills the phone book with several number formats and signs in three of those numbers as plain
 * peers. It then runs the sync from the launcher's menu after granting READ_CONTACTS and checks
 * the listed rows, the subscribe requests each peer receives, and the loading broadcasts. The
 * second test has three peers ask the account for a subscription: the one in the phone book is
 * accepted at once, and the other two wait with a notification and a badge each until one is
 * refused and the other accepted. Peers collect incoming presences in copy-on-write lists, because
 * Smack calls async listeners on its own threads while the test thread reads the lists.
 */
package com.ixdator.yellochat.data.roster;

import static com.ixdator.yellochat.TestSupport.newPhone;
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.github.arturogutierrez.Badges;
import com.ixdator.yellochat.R;
import com.ixdator.yellochat.TestSupport;
import com.ixdator.yellochat.service.MyBroadcastReceiver;
import com.ixdator.yellochat.ui.activity.ContactList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Contact sync from the launcher and the answers to subscription requests, with a phone book. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncFromTheMenuAddsAndAsksTheUsersOfThePhoneBook() throws Exception {
        String account = TestSupport.newAccount(newPhone());
        // The phone book writes numbers as +<number>, 62<number> or 0<number without 62>; Odd's
        // number, of no user, has none of these prefixes.
        String[] phones = {newPhone(), "62" + newPhone(), "62" + newPhone()};
        String d = phones[2];
        // Dee's entry rewrites its 62-prefixed number in the 0 form with a dash and a space: for d
        // = 6281123456789 the pieces are 811, 2345 and 6789, giving 0811-2345 6789. Unknown's
        // number is new and is never signed in.
        phoneBook("Bee", "+" + phones[0], "Odd", newPhone(), "Cee", phones[1], "Dee", "0" + d.substring(2, 5) + "-" + d.substring(5, 9)
                + " " + d.substring(9), "Unknown", "+" + newPhone());
        List<List<Presence>> inboxes = new CopyOnWriteArrayList<>();
        for (String phone : phones) {
            // Only these three numbers are signed in as users; Odd's and Unknown's numbers are
            // not.
            inboxes.add(presences(TestSupport.plainPeer(phone)));
        }

        // The first try asks for the phone book; the sync starts once it is granted.
        ContactList launcher = Robolectric.buildActivity(ContactList.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.action_sync_contacts);
        // The first menu click only asks for READ_CONTACTS, so no progress dialog exists yet.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted in the shadow application and the result is then handed to the
        // activity, as the system would after the user allows it.
        launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog shown once the permission is granted stays open until the sync ends.
        waitFor("the end of the sync", () -> !progress.isShowing());
        ListView list = (ListView) launcher.findViewById(android.R.id.list);
        waitFor("three rows", () -> list.getChildCount() == 3);
        // Only Bee, Cee and Dee are listed: Odd's unprefixed number and Unknown's never-signed-in
        // number give no row.
        assertEquals("[Bee, Cee, Dee]", TestSupport.texts(list, R.id.name).toString());
        for (List<Presence> inbox : inboxes) {
            // Each of the three peers must receive a subscribe from the account.
            waitFor("A asks", () -> has(inbox, account, Presence.Type.subscribe));
        }
        // SyncManager names MyBroadcastReceiver: on a device such a broadcast reaches only a receiver the
        // manifest declares, which passes it on (without a class) to the launcher's.
        List<Intent> loading = shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> MyBroadcastReceiver.ACTION_LOADING.equals(intent.getAction())).collect(Collectors.toList());
        assertEquals(2, loading.size());
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(loading.get(0), 0).size());
        // Two loading broadcasts are expected: the first resolves to exactly one receiver, and the
        // second has no component set.
        assertNull(loading.get(1).getComponent());
    }

    @Test
    public void requestFromThePhoneBookIsAcceptedOthersWaitWithANotificationUntilRefusedOrAccepted() throws Exception {
        String account = TestSupport.newAccount(newPhone());
        String phone = newPhone();
        // Only the first peer's number is in the phone book; the other two peers are strangers to
        // it.
        phoneBook("Cee", "+" + phone);
        XMPPTCPConnection[] peers = {TestSupport.plainPeer(phone), TestSupport.plainPeer(newPhone()), TestSupport.plainPeer(newPhone())};
        String d = XmppStringUtils.parseBareJid(peers[1].getUser());
        String e = XmppStringUtils.parseBareJid(peers[2].getUser());
        List<List<Presence>> inboxes = new CopyOnWriteArrayList<>();
        for (XMPPTCPConnection peer : peers) {
            inboxes.add(presences(peer));
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(account);
            peer.sendStanza(subscribe);
        }
        // Only the peer in the phone book gets subscribed without any user action.
        waitFor("C accepted", () -> has(inboxes.get(0), account, Presence.Type.subscribed));
        PresenceManager presenceManager = PresenceManager.getInstance();
        waitFor("D and E waiting", () -> presenceManager.hasSubscriptionRequest(account, d) && presenceManager.hasSubscriptionRequest(account, e));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Two pending requests need two notifications and a badge count of 2 together.
        waitFor("two notifications", () -> shadowOf(notifications).size() == 2 && Badges.getBadge(app) == 2);
        assertEquals(app.getString(R.string.roster_subscription_request),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

        presenceManager.discardSubscription(account, d);
        waitFor("D refused", () -> has(inboxes.get(1), account, Presence.Type.unsubscribed));
        assertFalse(presenceManager.hasSubscriptionRequest(account, d));
        // A product of 1 requires exactly one notification and a badge of 1 after the refusal.
        assertEquals(1, shadowOf(notifications).size() * Badges.getBadge(app));
        presenceManager.acceptSubscription(account, e);
        waitFor("E accepted", () -> has(inboxes.get(2), account, Presence.Type.subscribed));
        // Neither count can be negative, so a sum of 0 requires that both the notifications and
        // the badge are gone.
        assertEquals(0, shadowOf(notifications).size() + Badges.getBadge(app));
        // The refused peer must not get a subscribed later, for example from the acceptance of the
        // other peer.
        assertFalse(has(inboxes.get(1), account, Presence.Type.subscribed));
    }

    private static List<Presence> presences(XMPPTCPConnection connection) {
        List<Presence> inbox = new CopyOnWriteArrayList<>();
        // The filter passes only presence stanzas, so the cast holds.
        connection.addAsyncStanzaListener(stanza -> inbox.add((Presence) stanza), StanzaTypeFilter.PRESENCE);
        return inbox;
    }

    private static boolean has(List<Presence> inbox, String from, Presence.Type type) {
        // Matches on the type and on the sender's bare JID, so the sending resource does not
        // matter.
        return inbox.stream().anyMatch(p -> p.getType() == type && from.equals(XmppStringUtils.parseBareJid(p.getFrom())));
    }

    /** Registers a phone book of name, number pairs, queried with SQL as the contacts provider does. */
    private static void phoneBook(String... entries) {
        // A null path makes SQLiteDatabase.create open a database in memory.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The columns carry the contacts provider's own names, so the projection and selection the
        // app passes work on this table.
        db.execSQL("CREATE TABLE phone (" + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
        // Entries come in name, number pairs; an odd count fails at entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, entries[i]);
            values.put(Phone.NUMBER, entries[i + 1]);
            db.insert("phone", null, values);
        }
        // The provider is registered under the contacts authority, so queries to Phone.CONTENT_URI
        // reach it; the URI is ignored and every query reads the one table.
        ShadowContentResolver.registerProviderInternal(Phone.CONTENT_URI.getAuthority(), new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return db.query("phone", projection, selection, args, null, null, order);
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                // Writes are not supported: insert answers null, and delete and update report no
                // rows changed.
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
        });
    }
}
