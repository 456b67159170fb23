/*
 * Builds the context menu of a contact row from static methods only. Each item's listener captures
 * the row's account and user. Chat hands them to MessageManager and ChatViewer, and edit picks
 * ContactViewer or ContactEditor. Delete and block change the local tables and then call
 * adapter.onChange, so the list is redrawn at once, while the server side of a delete finishes
 * later on a worker thread.
 */
package com.ixdator.yellochat.ui.helper;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.ixdator.yellochat.R;
import com.ixdator.yellochat.data.Application;
import com.ixdator.yellochat.data.LogManager;
import com.ixdator.yellochat.data.NetworkException;
import com.ixdator.yellochat.data.extension.blocking.BlockedContact;
import com.ixdator.yellochat.data.extension.muc.MUCManager;
import com.ixdator.yellochat.data.message.MessageManager;
import com.ixdator.yellochat.data.roster.RosterContact;
import com.ixdator.yellochat.data.roster.RosterManager;
import com.ixdator.yellochat.data.roster.RosterTable;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.activity.ContactEditor;
import com.ixdator.yellochat.ui.activity.ContactViewer;
import com.ixdator.yellochat.ui.adapter.UpdatableAdapter;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

import io.realm.Realm;

/**
 * Context menu of a contact list row: chat, edit, delete and block.
 */
public class ContextMenuHelper {

    private static final String TAG = ContextMenuHelper.class.getSimpleName();

    /**
     * Private so no instance is made; every method is static.
     */
    private ContextMenuHelper() {
    }

    /**
     * Items are added in the order chat, edit, delete, block, and that is the order the menu shows
     * them in.
     */
    public static void createContactContextMenu(final Activity activity, final UpdatableAdapter adapter,
                                                RosterContact rosterContact, ContextMenu menu) {
        final String account = rosterContact.getAccount();
        final String user = rosterContact.getUser();

        menu.setHeaderTitle(rosterContact.getName());

        menu.add(R.string.contact_menu_chat).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // openChat is called before ChatViewer starts, for the same account and user.
                MessageManager.getInstance().openChat(account, user);
                activity.startActivity(ChatViewer.createSpecificChatIntent(activity, account, user));
                // Returning true marks the click as handled, so Android does not pass it on to the
                // activity's onContextItemSelected.
                return true;
            }
        });

        menu.add(R.string.contact_menu_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same rule as the avatar of the row: a room opens its viewer, a contact its editor.
                if (MUCManager.getInstance().hasRoom(account, user)) {
                    activity.startActivity(ContactViewer.createIntent(activity, account, user));
                } else {
                    activity.startActivity(ContactEditor.createIntent(activity, account, user));
                }
                return true;
            }
        });

        menu.add(R.string.contact_menu_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                deleteContact(account, user);
                // Runs as soon as deleteContact returns, after the local row is gone but possibly
                // before the server removal has finished.
                adapter.onChange();
                return true;
            }
        });

        menu.add(R.string.contact_menu_block).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                blockContact(activity, account, user);
                adapter.onChange();
                return true;
            }
        });
    }

    /**
     * The row leaves the table at once; the roster entry is removed on the server from a worker
     * thread, since Smack waits for the server's answer. Rooms have no roster entry and only
     * leave the table.
     */
    private static void deleteContact(final String account, final String user) {
        // The local row is removed before the connection is looked up, so the row disappears even
        // when the server step can't run.
        RosterTable.getInstance().removeFriend(account, user);

        final Roster roster;
        try {
            roster = Roster.getInstanceFor(RosterManager.getInstance().getConnection(account));
        } catch (NetworkException e) {
            // The row has already left the table and is not restored here.
            Application.getInstance().onError(e);
            return;
        }
        new Thread("Remove contact " + user + " for account " + account) {
            @Override
            public void run() {
                // A null entry means the user is not in the server roster, which is the case for a
                // room, so nothing is sent.
                RosterEntry entry = roster.getEntry(user);
                if (entry == null) {
                    LogManager.w(TAG, "delete " + user + ": not in the server roster");
                    return;
                }
                try {
                    roster.removeEntry(entry);
                    LogManager.i(TAG, "removed " + user + " from the roster of " + account);
                } catch (SmackException.NotLoggedInException | SmackException.NoResponseException
                        | SmackException.NotConnectedException | XMPPException.XMPPErrorException e) {
                    // Only logged; the local row stays removed even though the server still lists
                    // the contact.
                    LogManager.e(TAG, "remove " + user + " failed: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Hides the contact from the list (isBlock = 1) and keeps it as a BlockedContact; an older
     * record of the same jid is removed first, so each blocked jid is stored once.
     */
    private static void blockContact(Activity activity, String account, String user) {
        RosterTable.getInstance().updateBlock(account, user, 1);

        // A Realm instance is opened for each call and closed in the finally block.
        Realm realm = Realm.getInstance(activity);
        try {
            realm.beginTransaction();
            // The deletion and the new record are in one transaction, so they are committed
            // together.
            realm.where(BlockedContact.class).equalTo("fullJid", user).findAll().clear();
            BlockedContact blockedContact = realm.createObject(BlockedContact.class);
            blockedContact.setFullJid(user);
            realm.commitTransaction();
            LogManager.i(TAG, "blocked " + user + ": " + blockedContact);
        } finally {
            // Runs whether or not the transaction succeeded.
            realm.close();
        }
    }
}
